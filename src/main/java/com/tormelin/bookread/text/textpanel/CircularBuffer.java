/*
 * Fixed-capacity ring buffer whose head and tail pointers wrap around a slot array. Elements can
 * be added or polled at either end, and adding to a full buffer overwrites the element at the
 * opposite end. Access is either by logical position from head (get) or by physical slot (getAt,
 * setAt, putAt, removeAt). The slot-based writes and a middle removeAt recompute size by counting
 * non-null slots. resize and clear drop all contents.
 */
package com.tormelin.bookread.text.textpanel;

/**
 * Ring Buffer
 */
public class CircularBuffer<E> {
    /**
     * head and tail are inclusive slot indices of the first and last element. Adding at one end
     * of a full buffer overwrites the element at the other end, and the size stays.
     */
    private int head = 0;

    /**
     * With size 0 the pointers say nothing about content; the first add repositions them.
     */
    private int tail = 0;

    /**
     * Kept by the add and poll methods, but recomputed from non-null slots by putAt, setAt and a
     * middle removeAt, so stored nulls stop counting after a recount.
     */
    private int size = 0;

    private int capacity;

    private E[] elements;

    /**
     * Shared by every zero-capacity buffer; it has no slots, so nothing is ever stored in it.
     */
    private static final Object[] EMPTY_ELEMENTS = new Object[0];

    public CircularBuffer(int capacity) {
        this.capacity = capacity;
        try {
            elements = allocateElements(capacity);
        } catch (NegativeArraySizeException e) {
            // A negative capacity surfaces as IllegalArgumentException rather than
            // NegativeArraySizeException.
            throw new IllegalArgumentException();
        }
    }

    private void recountSize() {
        int cnt = 0;
        for (E e : elements) {
            if (e != null) {
                cnt++;
            }
        }
        size = cnt;
    }

    /**
     * 分配数目为 numElements 的元素对象
     */
    @SuppressWarnings("unchecked")
    private E[] allocateElements(int numElements) {
        // 如果请求0个数组元素，直接返回空数组
        if (numElements == 0) {
            return (E[]) EMPTY_ELEMENTS;
        }
        // 泛型数组无法直接创建，用 Object 数组代替
        return (E[]) new Object[numElements];
    }

    public boolean add(E e) {
        if (size == 0) {
            // On an empty buffer add goes through addFirst, so with head 0 and capacity 4 the
            // first element lands in slot 3, and the next add, via addLast, wraps to slot 0.
            return addFirst(e);
        }
        return addLast(e);
    }

    /**
     * 根据指定索引放置元素
     */
    public boolean putAt(E e, int index) {
        elements[index] = e;
        recountSize();
        return true;
    }

    /**
     * 首端插入
     */
    public boolean addFirst(E e) {
        // 设置head位置
        if (head == 0) {
            head = capacity - 1;
        } else {
            head -= 1;
        }

        //插入元素
        elements[head] = e;

        // 存在head==tail， 删除尾端
        if (size == 0) {
            tail = head;
            size += 1;
            return true;
        } else if (tail == head) {
            // 元素覆盖
            if (tail == 0) {
                tail = capacity - 1;
            } else {
                tail -= 1;
            }
            return true;
        }

        size += 1;
        return true;
    }

    public boolean addLast(E e) {
        //尾部索引后移
        if (tail == capacity - 1) {
            tail = 0;
        } else {
            tail += 1;
        }

        //插入元素
        elements[tail] = e;

        // 为空时头尾指向同一位置
        if (size == 0) {
            head = tail;
            size += 1;
            return true;
        } else if (head == tail) {
            // 覆盖了头元素，头指针后移
            if (head == capacity - 1) {
                head = 0;
            } else {
                head += 1;
            }
            return true;
        }

        size += 1;
        return true;
    }

    public void clear() {
        for (int i = 0; i < elements.length; i++) {
            elements[i] = null;
        }
        size = 0;
        head = 0;
        tail = 0;
    }

    /**
     * Copies the pointers, size, capacity and every slot into other's existing array, which must
     * be at least as long; any slots of other beyond that length keep their old contents.
     */
    public void copyTo(CircularBuffer<E> other) {
        other.head = head;
        other.tail = tail;
        other.size = size;
        other.capacity = capacity;

        int n = elements.length;
        for (int i = 0; i < n; i++) {
            other.elements[i] = elements[i];
        }
    }

    public E get(int index) {
        if (index < 0 || index > size) {
            return null;
        }
        // Maps a logical index counted from head to a slot, wrapping with the modulus; for
        // example, head 3, capacity 4 and index 1 give slot 0.
        int i = (head + index) % capacity;
        return elements[i];
    }

    public int getCapacity() {
        return capacity;
    }

    public E peekFirst() {
        return elements[head];
    }

    public int getHead() {
        return head;
    }

    public E peekLast() {
        return elements[tail];
    }

    public int getTail() {
        return tail;
    }

    /**
     * When tail is 0 the slot before it wraps to the last slot.
     */
    public E peekTailPrev() {
        if (tail > 0) {
            return elements[tail - 1];
        }
        return elements[capacity - 1];
    }

    /**
     * Indexes physical slots, not positions from head; an out-of-range slot gives null instead of
     * throwing.
     */
    public E getAt(int index) {
        if (index < 0 || index >= capacity) {
            return null;
        }
        return elements[index];
    }

    /**
     * index is a physical slot; at head or tail the poll methods move the pointer, while a middle
     * slot is only nulled, leaving a gap between head and tail and a recounted size.
     */
    public E removeAt(int index) {
        if (size == 0) {
            return null;
        }

        if (index == head) {
            return pollFirst();
        }
        if (index == tail) {
            return pollLast();
        }
        E e = elements[index];
        elements[index] = null;
        recountSize();
        return e;
    }

    /**
     * 弹出头元素
     */
    public E pollFirst() {
        if (size == 0) {
            return null;
        }
        // A head in the last slot wraps to 0; in both branches the old head slot is cleared so the
        // array drops its reference to the removed element.
        if (head == capacity - 1) {
            head = 0;
            size -= 1;
            E e = elements[capacity - 1];
            elements[capacity - 1] = null;
            return e;
        } else {
            head += 1;
            size -= 1;
            E e = elements[head - 1];
            elements[head - 1] = null;
            return e;
        }
    }

    /**
     * 弹出尾元素
     */
    public E pollLast() {
        if (size == 0) {
            return null;
        }
        // A tail in slot 0 wraps back to the last slot; the old tail slot is cleared in both
        // branches.
        if (tail == 0) {
            tail = capacity - 1;
            size -= 1;
            E e = elements[0];
            elements[0] = null;
            return e;
        } else {
            tail -= 1;
            size -= 1;
            E e = elements[tail + 1];
            elements[tail + 1] = null;
            return e;
        }
    }

    /**
     * Bounds-checked form of putAt: an out-of-range slot returns false, whereas putAt lets the
     * array access throw.
     */
    public boolean setAt(E e, int index) {
        if (index < 0 || index >= capacity) {
            return false;
        }
        elements[index] = e;
        recountSize();
        return true;
    }

    public int size() {
        return size;
    }

    /**
     * Any real change discards all elements and resets the pointers, with nothing copied into the
     * new array; an unchanged capacity returns early and keeps the contents.
     */
    public void resize(int newCapacity) {
        if (newCapacity == capacity) {
            return;
        }
        capacity = newCapacity;
        try {
            elements = allocateElements(newCapacity);
        } catch (NegativeArraySizeException e) {
            throw new IllegalArgumentException();
        }
        head = 0;
        tail = 0;
        size = 0;
    }
}

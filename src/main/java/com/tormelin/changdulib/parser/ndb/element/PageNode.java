/*
 * Parses a page block: a '$' marker at offset, header fields including a byte-swapped attribute,
 * then a counted list of layers read through readLayer. The first ImageNode becomes rootFrame,
 * whose hotspot entries back frameCount and getJumps, and its position is saved in the header's
 * page field so loadDrawable can later seek straight to it. loadDrawable renders the page image
 * without moving the caller's stream position, and freeChildren recycles every child except
 * rootFrame.
 */
package com.tormelin.changdulib.parser.ndb.element;

import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.io.ByteUtils;
import com.tormelin.changdulib.io.DataStream;
import com.tormelin.changdulib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PageNode extends Layer{
	private Section header;
	private ImageNode rootFrame;
	private List<Layer> otherChildren;
	private int attribute;
	private List<JumpRecord> jumps;
	private boolean lazyLoad = true;
	
	public PageNode(int position) {
		this.header = new Section();
		// The int passed here becomes the header's type, which hasAttribute and toString read.
		this.header.type = (short) position;
		
		this.header.offset = 0;
		this.offset = 0;
	}
	
	public PageNode(Section header) {
		this.header = header;
		this.offset = header.offset ;
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public boolean parseBody( DataStream stream, int codePage, boolean lazy) throws Exception{
		if(stream == null){
			return false;
		}
		
		stream.seek(offset);
		
		if((char)stream.read() != '$'){
			return false;
		}
		
		stream.skip(8);
		// Swapped after reading, so its byte order is the reverse of what readInt yields.
		attribute = ByteUtils.swapEndian(stream.readInt());
		stream.skip(4);
		short count = stream.readShort();
		List<Layer> children = new ArrayList<Layer>(count);
		// max keeps the capacity at least 1, since a count of 0 would give an illegal capacity of
		// -1.
		List<Layer> others = new ArrayList<Layer>(Math.max(count - 1, 1));
		Layer l = null;
		
		for(int i = 0; i < count; i++){

			l = readLayer(stream, lazy, rootFrame, lazyLoad);
			
			// Only the first ImageNode becomes the root; later ones and every BinaryNode go into
			// children but not into otherChildren.
			if (l instanceof ImageNode) {
				if (rootFrame == null) {
					header.page = l.getPosition();
					rootFrame = (ImageNode) l;
				}
			} else if (!(l instanceof BinaryNode)) {
				others.add(l);
			}

			l.setIndex(i);
			children.add(l);			
			Logger.debug("[read]add child " + l.toString());
		}
		
		this.children = children;
		this.otherChildren = others;
		
		Logger.debug("[read]" + toString());
		
		return true;
	}
	
	@Override
	public void skipBody( DataStream stream) throws IOException{
		throw new RuntimeException("unsupport skip action");
	}
	
	public void freeChildren(){
		Logger.debug("[free2]");
		
		if(children != null){
			for(Layer l : children){				
				// rootFrame is kept so its entries stay available to frameCount and getJumps.
				if(l != rootFrame)
					l.recycle();
			}
		}
	}
	
	public int frameCount(){
		return rootFrame == null ? 0 : rootFrame.getEntries().size();
	}
	
	public int getAttribute(){
		return attribute;
	}
	
	public Drawable loadDrawable(DataStream reader, int width, int height) throws Exception {
		// Saved and restored in finally, so the caller's stream position is unchanged on every
		// path, including early returns and exceptions.
		long pos = reader.getPosition();
		try {
			ImageNode imageNode = rootFrame;

			if (imageNode == null) {
				if (header.page > 0) {
					reader.seek(header.page);
					imageNode = (ImageNode) read(reader, true);
				} else {
					reader.seek(offset);
					if ((char) reader.read() != '$') {
						return null;
					}
					reader.skip(16);
					// Reads the short at the same place where parseBody reads the child count, and
					// hands it to readLayerAs.
					short type = reader.readShort();
					imageNode = readLayerAs(reader, ImageNode.class, true, type);
					// 如果没有找到图片节点进行从头找ImageElement
					if (imageNode == null) {
						reader.seek(offset);
						if ((char) reader.read() != '$') {
							return null;
						}
						reader.skip(16);
						type = reader.readShort();
						ImageElement ie = readLayerAs(reader, ImageElement.class, true, type);
						if (ie != null) {
							Drawable drawable = ie.getScaledDrawable(width, height);
							ie.release();
							return drawable;
						}
					}
				}
			}

			if (imageNode == null) {
				return null;
			}

			Drawable drawable = imageNode.createDrawable(reader, width, height);
			imageNode.release();

			return drawable;
		} finally {
			reader.seek(pos);
		}
	}

	public ImageElement getLeadingImageElement() {
		if (children != null && children.size() > 0 && children.get(0) instanceof ImageElement) {
			return (ImageElement) children.get(0);
		}

		return null;
	}

	public List<JumpRecord> getJumps() {
		if (jumps != null) {
			// The list is built once and cached until release; a call made before rootFrame is set
			// caches an empty list.
			return jumps;
		} else {
			jumps = new ArrayList<JumpRecord>();
		}

		if (rootFrame != null) {
			for (JumpRecord r : rootFrame.getEntries()) {
				// Only type 1 is collected; type 2 and text jumps are left out.
				if (r.jumpType == JumpRecord.JUMP_TYPE_INDEX) {
					jumps.add(r);
				}
			}
		}

		return jumps;
	}

	public Section getHeader() {
		return header;
	}

	public DataStream getStream() {
		return stream;
	}
	
	public int getFrameOffset() {
		return header.page;
	}

	public ImageNode getRootFrame() {
		return rootFrame;
	}

	public List<Layer> getOtherChildren() {
		return otherChildren;
	}
	
	public boolean hasContent(){
		// True when any child is compressed text or an ImageElement, or a GroupElement holding an
		// interactive child.
		if(children == null){
			return false;
		}
		
		boolean has = false;;
		for(Layer l : children){
			if(l instanceof CompressedTextNode || l instanceof ImageElement){
				has = true;
				break;
			}else if(l instanceof GroupElement && ((GroupElement)l).hasInteractiveChild()){
				has = true;
				break;
			}
		}
		return has;
	}
	
	public boolean hasAttribute(short attrib){
		// Compares the header's type, not the attribute field read by parseBody.
		return this.header.type == attrib;
	}
	
	public boolean isAttributeZero(){
		return hasAttribute((short)0);
	}
	
	public boolean isAttributeOne(){
		return hasAttribute((short)1);
	}
	
	public boolean isAttributeTwo(){
		return hasAttribute((short)2);
	}
	
	public boolean isAttributeThree(){
		return hasAttribute((short)3);
	}
	
	@Override
	public void release() {
		super.release();
		this.rootFrame = null;
		this.header = null;
		this.otherChildren = null;
		this.rootFrame = null;
		this.jumps = null;			
	}

	public boolean hasChildren(){
		return children != null;
	}


	public boolean loadFromString(String content) throws Exception{
		stream = DataStream.open(content);
		// The stream is kept in the field, where getStream returns it; parsing starts at offset
		// with code page 0 in lazy mode.
		return parseBody(stream, 0, true);
	}
	
	public void setLazyLoad(boolean enable){
		this.lazyLoad = enable;
	}

	
	@Override
	public String toString() {
		String sChildren = "";
		if(children != null){
			sChildren = ", children count: " + children.size();
		}
		
		return super.toString() + "(attrib=" + header.type + ", position=" + offset + sChildren + ")";
	}
}

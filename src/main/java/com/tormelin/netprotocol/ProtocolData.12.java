package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the request-specific response types and the plain item types they fill. Item types are
 * non-static inner classes, so each one needs an enclosing ProtocolData instance to be created.
 */
public class ProtocolData implements Serializable {

    /**
     * Response carrying an account name and a 64-bit account id.
     */
    public class GetRndAccountResponse extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        public long accountId;
        public String account;

        public GetRndAccountResponse(byte[] buf)
        {
            super(buf);
        }

        /**
         * Standard layout: a check, a record count, at most one main record, then the result code
         * and message. Reads are sequential, so field order must match the wire exactly. One
         * missing or extra read shifts every later value.
         */
        @Override
        void parseData(byte[] buf) {
            NetReader prot = new NetReader(buf);
            // When check fails, no payload is read, and only the result code and message are
            // taken.
            if(prot.check())
            {
                // A count of zero or below means the response carries no main record. All data
                // fields then keep their Java defaults.
                int size = prot.readInt();
                if(size>0)
                {
                    prot.recordBegin();

                    // The account string comes before the id on the wire, even though the fields
                    // are declared the other way round.
                    account=prot.readString();
                    accountId = prot.readInt64();

                    prot.recordEnd();
                }
                // The result code and message are read after the record is closed. They are set in
                // both branches, so callers can always inspect them.
                resultState=prot.getResult();
                errMsg=prot.getErrorMsg();
            }
            else
            {
                resultState=prot.getResult();
                errMsg=prot.getErrorMsg();
            }
        }
    }
    
    /**
     * Response carrying only a book name.
     */
    public class ChatGetBookNameResponse extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /**书名*/
        public String book_Name;

        public ChatGetBookNameResponse(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader prot = new NetReader(buf);
            if(prot.check())
            {
                int size = prot.readInt();
                if(size>0)
                {
                    prot.recordBegin();

                    this.book_Name = prot.readString();

                    prot.recordEnd();
                }
                resultState=prot.getResult();
                errMsg=prot.getErrorMsg();
            }
            else
            {
                resultState=prot.getResult();
                errMsg=prot.getErrorMsg();
            }
        }
    }

    /**
     * A single search hit: one book with its cover, author, word count and brief.
     */
    public class ChatSearchResponse extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /**书籍ID*/
        public long book_Id;
        /**封面*/
        public String cover_Image;
        /**书名*/
        public String book_Name;
        /**作者名*/
        public String author_Name;
        /**字数*/
        public int length;
        /**简介*/
        public String brief;

        public ChatSearchResponse(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader prot = new NetReader(buf);
            if(prot.check())
            {
                int size = prot.readInt();
                if(size>0)
                {
                    prot.recordBegin();

                    // The wire order is id, cover, name, author, word count, brief. The reads must
                    // follow this order.
                    book_Id = prot.readInt64();
                    cover_Image = prot.readString();
                    book_Name = prot.readString();
                    author_Name = prot.readString();
                    length = prot.readInt();
                    brief = prot.readString();

                    prot.recordEnd();
                }
                resultState=prot.getResult();
                errMsg=prot.getErrorMsg();
            }
            else
            {
                resultState=prot.getResult();
                errMsg=prot.getErrorMsg();
            }
        }
    }
    
    /**
     * Sign-in result: a flag, followed by nine int rewards in three groups of three (normal, card,
     * extra).
     */
    public class Response_6001 extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /*
         * 是否已签到
         * */
        public boolean isSign;
        /*
         * 签到赠送点券
         * */
        public int gainGift;
        /*
         * 签到赠送金钱
         * */
        public int gainMoney;
        /*
         * 签到赠送积分
         * */
        public int gainJiFen;
        /*
         * 签到卡赠送点券
         * */
        public int signCardGainGift;
        /*
         * 签到卡赠送金钱
         * */
        public int signCardGainMoney;
        /*
         * 签到卡赠送积分
         * */
        public int signCardGainJiFen;
        /*
         * 额外赠送的点券
         * */
        public int extGainGift;
        /*
         * 额外赠送的金钱 
         * */
        public int extGainMoney;
        /*
         * 额外赠送的积分
         * */
        public int extGainJiFen;

        public Response_6001(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);
            if (reader.check()) {
                int listSize = reader.readInt();
                if (listSize > 0) {
                    reader.recordBegin();

                    // readBool is compared with 1, so only the value 1 gives true. Zero, or any
                    // other value, gives false.
                    isSign = reader.readBool() == 1;
                    gainGift = reader.readInt();
                    gainMoney = reader.readInt();
                    gainJiFen = reader.readInt();
                    signCardGainGift = reader.readInt();
                    signCardGainMoney = reader.readInt();
                    signCardGainJiFen = reader.readInt();
                    extGainGift = reader.readInt();
                    extGainMoney = reader.readInt();
                    extGainJiFen = reader.readInt();
                    reader.recordEnd();
                }
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            } else {
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            }
        }
    }

    /**
     * Response with a single download permission flag.
     */
    public class CheckCanDownloadResponse extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /*
         * 是否可以下载
         * */
        public boolean canDownload;

        public CheckCanDownloadResponse(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);
            if (reader.check()) {
                int listSize = reader.readInt();
                if (listSize > 0) {
                    reader.recordBegin();
                    // canDownload stays false when the record is absent. Callers cannot tell "not
                    // allowed" apart from "no data".
                    canDownload = reader.readBool() == 1;
                    reader.recordEnd();
                }
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            } else {
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            }
        }
    }

    /**
     * Book entry filled only through the array parser in Response_8002. It is not a BaseNdData
     * response.
     */
    public class Response_8002_Book {
        public long bookId;
        public String bookName;
        public String authorName;
        public String authComment;
        public int bookDoType;
        public int chapterNum;
        public String imgUrl;
        public String introduce;
        public String lastUpdateTime;
        public String readOnlineHref;
    }

    /**
     * Sign-in status together with the sign detail list and the recommended books. Both lists are
     * inside the main record.
     */
    public class Response_6002 extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /*
        * 是否已经签到
        * */
        public boolean hasSigned;
        /*
         * 签到详情列表
         * */
        public ArrayList<SignItem1> items;
        /*
        * 签到推荐书列表
        * */
        public ArrayList<BookInfo> books;

        public Response_6002(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);
            if (reader.check()) {
                int listSize = reader.readInt();
                if (listSize > 0) {
                    reader.recordBegin();

                    hasSigned = reader.readBool() == 1;
                    // The list is created before its count is read. A zero count gives an empty
                    // list, while a missing main record leaves it null.
                    items = new ArrayList<SignItem1>();
                    int size = reader.readInt();

                    for (int i = 0; i < size; i++) {
                        // Each element is wrapped in its own record, separate from the enclosing
                        // one.
                        reader.recordBegin();
                        // SignItem1 is a non-static inner class, so it needs an enclosing
                        // ProtocolData. getInstance() supplies that enclosing object.
                        SignItem1 signItem = getInstance().new SignItem1();
                        signItem.title = reader.readString();
                        signItem.gainGift = reader.readInt();
                        signItem.gainMoney = reader.readInt();
                        signItem.gainJiFen = reader.readInt();
                        signItem.signCardGainGift = reader.readInt();
                        signItem.signCardGainMoney = reader.readInt();
                        signItem.signCardGainJiFen = reader.readInt();
                        signItem.extGainGift = reader.readInt();
                        signItem.extGainMoney = reader.readInt();
                        signItem.extGainJiFen = reader.readInt();
                        reader.recordEnd();

                        // Because i always equals the current size, add(i, x) here works like
                        // add(x).
                        items.add(i, signItem);
                    }

                    books = new ArrayList<BookInfo>();
                    // The same count variable is reused for the book list. The books come right
                    // after the last sign item.
                    size = reader.readInt();

                    for (int i = 0; i < size; i++)
                    {
                        reader.recordBegin();
                        BookInfo bookInfo = getInstance().new BookInfo();
                        bookInfo.bookId = reader.readInt64();
                        bookInfo.bookName = reader.readString();
                        bookInfo.authorName = reader.readString();
                        bookInfo.imgUrl = reader.readString();
                        bookInfo.introduce = reader.readString();
                        bookInfo.readOnlineHref = reader.readString();
                        reader.recordEnd();

                        books.add(i, bookInfo);
                    }

                    // The outer record closes only after both lists, so both lists are inside it.
                    reader.recordEnd();
                }
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            } else {
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            }
        }
    }

    /**
     * Book list followed by a pop list, both inside the main record.
     */
    public class Response_8002 extends BaseNdData
    {
        private static final long serialVersionUID = 1L;

        public ArrayList<Response_8002_Book> list;

        public ArrayList<Response_40038_PopInfo> popList;

        public Response_8002(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);

            if(reader.check())
            {
                int mainLength = reader.readInt();

                if (mainLength > 0)
                {
                    reader.recordBegin();

                    //bookList
                    ProtocolArrayParser<Response_8002_Book> arrayBook = getArrayParser(Response_8002_Book.class);
                    // The array parser reads the book count and the book records itself. It leaves
                    // the reader at the start of the pop count.
                    list = arrayBook.parse(reader);

                    //popList
                    popList = new ArrayList<Response_40038_PopInfo>();
                    // The pop list is read by hand right after the books. Its layout matches
                    // Response_40038_PopInfo field by field, in the order read below.
                    int popLength = reader.readInt();

                    for (int i = 0; i < popLength; i++)
                    {
                        reader.recordBegin();

                        Response_40038_PopInfo item = getInstance().new Response_40038_PopInfo();

                        item.id = reader.readInt64();
                        item.imgSrc = reader.readString();
                        item.beginTime = reader.readString();
                        item.endTime = reader.readString();
                        item.href = reader.readString();
                        item.activityName = reader.readString();

                        reader.recordEnd();

                        popList.add(i, item);
                    }

                    reader.recordEnd();
                }

                resultState = reader.getResult(); //错误码
                errMsg = reader.getErrorMsg();// 错误信息
            }
            else {
                resultState = reader.getResult(); //错误码
                errMsg = reader.getErrorMsg();// 错误信息
            }
        }
    }

    /**
     * One sign entry: a title, then the same nine reward ints, in the same order as in
     * Response_6001.
     */
    public class SignItem1{
        /*
         * 签到Title
         * */
        public String title;
        /*
         * 签到赠送点券
         * */
        public int gainGift;
        /*
         * 签到赠送金钱
         * */
        public int gainMoney;
        /*
         * 签到赠送积分
         * */
        public  int gainJiFen;
        /*
         * 签到卡赠送点券
         * */
        public int signCardGainGift;
        /*
         * 签到卡赠送金钱
         * */
        public int signCardGainMoney;
        /*
         * 签到卡赠送积分
         * */
        public int signCardGainJiFen;
        /*
         * 额外赠送的点券
         * */
        public int extGainGift;
        /*
         * 额外赠送的金钱
         * */
        public int extGainMoney;
        /*
         * 额外赠送的积分
         * */
        public int extGainJiFen;
    }

    /**
     * Recommended book as read in Response_6002: id, name, author, image, intro, link.
     */
    public class BookInfo {
        /*
         * 书籍ID
         * */
        public long bookId;
        /*
         * 书籍名称
         * */
        public String bookName;
        /*
         * 作者名
         * */
        public String authorName;
        /*
         * 书籍封面url
         * */
        public String imgUrl;
        /*
         * 书籍介绍
         * */
        public String introduce;
        /*
         * 书籍链接
         * */
        public String readOnlineHref;
    }
    
    /**
     * Device entry. No parsing code is shown here, so it is filled only through the parser in
     * Response_6011.
     */
    public class Response_6011_Item
    {
        /*
         * 唯一识别号
         * */
        public String deviceGuid;
        /*
         * 设备名称
         * */
        public String deviceName;
        /*
         * 是否封停
         * */
        public boolean isBlock;
        /*
         * 登录时间
         * */
        public String lastLoginTime;
        /*
         * 设备类型
         * */
        public int mt;
    }

    /**
     * VIP flag, VIP device id and device list, all filled by the generic parser.
     */
    public class Response_6011 extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /*
         * 是否是vip客户
         * */
        public boolean isVip;
        /*
         * 手机串号
         * */
        public String vipDeviceGuid;

        /*
         * 设备列表
         * */
        public ArrayList<Response_6011_Item> items;

        public Response_6011(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf)
        {
            // The whole body is delegated to the parser obtained for this class. Which fields get
            // filled depends on that parser, not on any code in this class.
            ProtocolParser<Response_6011> parser = getParser(Response_6011.class);
            parser.parse(new NetReader(buf), this);
        }
    }
    
    /**
     * Shelf book entry with two book ids and two chapter ids, read in Response_6009.
     */
    public class BookItem{

        /*
         * 畅读书籍ID
         * */
        public long changduBookId;
        /*
         * 第三方书籍ID
         * */
        public long androidBookId;
        /*
         * 书籍名
         * */
        public String bookName;
        /*
         * 资源类型
         * */
        public int restype;
        /*
         * 更新时间
         * */
        public String lastUpdateTime;
        /*
         * 章节总数
         * */
        public int chapterNum;
        /*
         * 站点ID
         * */
        public int siteId;
        /*
         * URL
         * */
        public String href;
        /*
         * 封面地址
         * */
        public String imgUrl;
        /*
         * 畅读章节ID
         * */
        public long changduChapterId;
        /*
         * 第三方章节ID
         * */
        public long androidChapterId;
        /*
         * 书籍最新章节名
         * */
        public String chapterName;
    }

    /**
     * A book list wrapped in the main record. Each book is in its own record.
     */
    public class Response_6009 extends BaseNdData
    {
        private static final long serialVersionUID = 1L;
        /*
         * 书籍列表
         * */
        public ArrayList<BookItem> books;

        public Response_6009(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);
            if(reader.check())
            {
                int listSize = reader.readInt();
                if (listSize > 0) {
                    reader.recordBegin();

                    books = new ArrayList<BookItem>();
                    int size = reader.readInt();
                    for (int i = 0; i < size; i++) {
                        reader.recordBegin();
                        BookItem bookItem = getInstance().new BookItem();
                        // There are two book ids and two chapter ids, each read as 64-bit values.
                        // Their order on the wire is: book ids, name, type, time, count, site,
                        // links, then chapter ids.
                        bookItem.changduBookId = reader.readInt64();
                        bookItem.androidBookId = reader.readInt64();
                        bookItem.bookName = reader.readString();
                        bookItem.restype = reader.readInt();
                        bookItem.lastUpdateTime = reader.readString();
                        bookItem.chapterNum = reader.readInt();
                        bookItem.siteId = reader.readInt();
                        bookItem.href = reader.readString();
                        bookItem.imgUrl = reader.readString();
                        bookItem.changduChapterId = reader.readInt64();
                        bookItem.androidChapterId = reader.readInt64();
                        bookItem.chapterName = reader.readString();
                        reader.recordEnd();
                        books.add(i,bookItem);
                    }
                    reader.recordEnd();
                }
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            }
            else
            {
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            }
        }
    };

    /**
     * List of error types, filled by the generic parser.
     */
    public class Response_8100 extends BaseNdData
    {
        /**
         * 报错内容
         */
        public ArrayList<ErrorType> errorTypes;

        /**
         * 解析"8100"的输出
         * @param buf
         */
        public Response_8100(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            // The body is delegated to the class parser, as in Response_6011.
            ProtocolParser<Response_8100> parser = getParser(Response_8100.class);
            parser.parse(new NetReader(buf), this);
        }
    }

    public class ErrorType
    {
        /**
         * 错误类型 ID
         */
        public long id;
        /**
         * 错误类型名称
         */
        public String errorTypeName;
    }


    /**
     * The pagination field uses BaseNdData.Pagination, not the Pagination class declared in this
     * file.
     */
    public class Response_6799 extends BaseNdData
    {
        /**
         * 分页信息
         */
        public BaseNdData.Pagination pagination;

        public int replyNum;

        public String title;

        public List<CommentDataList> commentDataList;


        public Response_6799(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            // The body is delegated to the class parser, as in Response_6011.
            ProtocolParser<Response_6799> parser = getParser(Response_6799.class);
            parser.parse(new NetReader(buf), this);
        }
    }

    /**
     * Tab counts arrive as strings, while the book id is a 64-bit number.
     */
    public class Response_6660 extends BaseNdData
    {
        /**
         * 各个Tab的数量
         */
        public String commentCount;
        public String fansCount;
        /*
         * 书评对应的书 ID
         * */
        public long bookId;
        /*
         * 书籍封面
         * */
        public String bookCover;
        /*
         * 书籍名
         * */
        public String bookName;
        /*
         * 是否是作者
         * */
        public boolean isAuthor;
        public Response_6660(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            // The body is delegated to the class parser, as in Response_6011.
            ProtocolParser<Response_6660> parser = getParser(Response_6660.class);
            parser.parse(new NetReader(buf), this);
        }
    }

    /**
     * Paging numbers as plain ints.
     */
    public class Pagination
    {
        /**
         * 每页条数
         */
        public int pageSize;

        /**
         * 页码
         */
        public int pageIndex;
        /**
         * 总条数
         */
        public int recordNum;

        /**
         * 总页数
         */
        public int pageNum;
    }

    /**
     * A group of comment items. In Response_7701 each group is its own record, and its item count
     * comes first.
     */
    public class CommentDataList {
        public ArrayList<DataItemList> dataItemList;
    }

    /**
     * One comment item. The Response_7701 parser fills it in an order that differs from the order
     * of these declarations.
     */
    public class DataItemList {
        /*
         *ID
         * */
        public String iD;
        /**
         * 书评ID
         */
        public String commentID;
        /*
         * 图标，链接地址
         * */
        public String img;
        /*
         * 图片类型
         * */
        public int imgType;
        public String bookHref;
        /*
         *用户名
         * */
        public String userName;
        /*
         *用户等级图标的链接
         * */
        public String levelImgUrl;
        /*
         * 用户名单击后跳转的页面的URL
         * */
        public String userNameHref;
        /*
         *副标题
         * */
        public String subTitle;
        /*
         *主标题
         * */
        public String commentTitle;
        /*
         * 正文
         * */
        public String content;
        /*
         *章节名
         * */
        public String chapterName;
        /*
         *右侧需要显示的其它信息
         * */
        public String rightInfo;
        /*
         *点赞/支持数
         * */
        public String supportList;
        /*
         *状态信息
         * */
        public String statInfo;
        /*
         *分数
         * */
        public int score;
        /*
         *赞
         * */
        public String upCount;
        /*
         *留言数
         * */
        public String msgCount;
        /*
         *悬赏的币数量
         * */
        public String rewardCoin;
        /*
         *是否有俱乐部
         * */
        public int isClub;
        /*
         *是否赞过
         * */
        public int isUp;
        /*
         *是否是段落点评
         * */
        public int isParagraph;
        /*
         *回复列表链接
         * */
        public String replyHref;
        /*
         *短回复最大显示条数
         * */
        public int maxRows;
        /*
         *是否是书评详情
         * */
        public int isCommentDetail;
        /*
         *是否已点赞
         * */
        public int hasUpVote;
        /*
         * 是否是VIP
         * */
        public int isVip;
        /*
         *图片列表
         * */
        public List<String> str_img;

        /*
         *短回复列表
         * */
        public ArrayList<CommentsReplyItem> replyList;
        /**
         * 头像框的类型
         */
        public int nType;

        /**
         * 头像框Url
         */
        public String headFrameUrl;

        /**
         * 弹出书评页面 链接
         */
        public String href;

        /**
         * 书评来源
         */
        public int commentSource = 0;

        /**
         * 给谁的点评
         */
        public long toUser;

        /**
         * 回复的书评ID
         */
        public long replyCommentId;

        /**
         * 赞赏榜
         */
        public ArrayList<CommentDetailSupport> commentDetailSupports;

        /**
         * 礼物图标
         */
        public String giftImgUrl;

        /**
         * 礼物数量
         */
        public int giftNum;
    }

    /**
     * 赞赏榜
     */
    public class CommentDetailSupport {

        /**
         * ID
         */
        public String iD;

        /**
         * 链接
         */
        public String href;

        /**
         * 一共有多少人赞过
         */
        public int recordCount;

        /**
         * 各个子列表
         */
        public ArrayList<CommentDetailSupport_Child> childList;
    }

    /**
     * 赞赏榜--子列表
     */
    public class  CommentDetailSupport_Child{
        /**
         * 标题
         */
        public String title;

        /**
         * 按钮的href
         */
        public String href;

        /**
         * 是否私密
         */
        public int isPrivate;

        /**
         * 头像框图片url
         */
        public String headFrameUrl;
    }

    /**
     * Short reply entry. In Response_7701 its fields are read in declaration order, from userName
     * to toName.
     */
    public class CommentsReplyItem {
        /*
         *用户
         * */
        public String userName;
        /*
         * 正文
         * */
        public String content;
        /*
         * 分数
         * */
        public int score;
        /*
         * 是否有俱乐部
         * */
        public int isClub;
        /*
         * 是否赞过
         * */
        public int isUp;
        /*
         * 点击更多的连接
         * */
        public String replyHref;
        /*
         * 短回复最大显示数
         * */
        public int maxRows;
        /*
         *是否是书评详情
         * */
        public int isCommentDetail;
        /*
         *是否已点赞
         * */
        public int hasUpVote;

        /**
         * 二级回复的ID
         */
        public long commentID;

        /**
         * 图片类型
         */
        public int imgType;

        /**
         * 对谁进行的二级回复
         */
        public String toName;

    }

    /**
     * Comment returned by the server. The Response_7701 parser fills it only when its record is
     * present.
     */
    public class H5ReturnComment {
        public String commentId;
        public String content;
        public String headUrl;
        public String sendTime;
        public long senderId;
        public String senderName;
        public String title;
        public int userSource;
        public String heroLvImgUrl;
        public String senderLvImg;
    }

    /**
     * Reply returned by the server. It is filled the same way as H5ReturnComment, in its own
     * optional record.
     */
    public class H5ReturnReply {
        public String content;
        public String headUrl;
        public String replyTime;
        public long senderId;
        public String senderName;
        public String toName;
        public int userSource;
        public long replyId;
        public String heroLvImgUrl;
        public String senderLvImg;
    }

    /**
     * Message status plus an optional comment, an optional reply and a nested comment list. All of
     * these sit inside one main record.
     */
    public class Response_7701 extends SuperByteNdData
    {
        private static final long serialVersionUID = 1L;

        // 返回与请求应用标识一致的提示消息
        public String message;
        // 获取当前应用的新消息状态
        public int actionNewStatus;
        // 消息提示数量
        public long actionNewCount;
        // 消息提示数量的量纲
        public String actionNewCountString;

        public H5ReturnComment comment;

        public H5ReturnReply reply;

        public ArrayList<CommentDataList> commentDataList;

        public Response_7701(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);

            if(reader.check())
            {
                int mainLength = reader.readInt();

                if (mainLength > 0) {
                    reader.recordBegin();
                    // These three fields belong to the superclass, and the server sends them first
                    // in this response.
                    actionID = reader.readString();//请求应用标识
                    applicationID = reader.readString(); //响应的应用标识
                    nextUpdateTimeSpan = reader.readInt();//下次更新的时间间隔
                    message = reader.readString();
                    actionNewStatus = reader.readInt();
                    actionNewCount = reader.readInt64();
                    actionNewCountString = reader.readString();

                    //comment
                    int commentSize = reader.readInt();
                    // The comment object is created only when the server sends a record. When
                    // commentSize is zero or negative, comment stays null and callers must check
                    // for null.
                    if (commentSize > 0) {
                        // The object is created before recordBegin, so a read that fails partway
                        // still leaves a partly filled comment here.
                        comment = getInstance().new H5ReturnComment();
                        reader.recordBegin();
                        comment.commentId = reader.readString();
                        comment.content = reader.readString();
                        comment.headUrl = reader.readString();
                        comment.sendTime = reader.readString();
                        comment.senderId = reader.readInt64();
                        comment.senderName = reader.readString();
                        comment.title = reader.readString();
                        comment.userSource = reader.readInt();
                        comment.heroLvImgUrl = reader.readString();
                        comment.senderLvImg = reader.readString();
                        reader.recordEnd();
                    }

                    //reply
                    int replySize = reader.readInt();
                    // The reply follows the same rule as comment: it stays null unless replySize
                    // is positive.
                    if (replySize > 0) {
                        reply = getInstance().new H5ReturnReply();
                        reader.recordBegin();
                        reply.content = reader.readString();
                        reply.headUrl = reader.readString();
                        reply.replyTime = reader.readString();
                        reply.senderId = reader.readInt64();
                        reply.senderName = reader.readString();
                        reply.toName = reader.readString();
                        reply.userSource = reader.readInt();
                        reply.replyId = reader.readInt64();
                        reply.heroLvImgUrl = reader.readString();
                        reply.senderLvImg = reader.readString();
                        reader.recordEnd();
                    }

                    //commentDataList
                    commentDataList = new ArrayList<CommentDataList>();
                    int dataListSize = reader.readInt();
                    // Three levels of nesting follow: data list, then item, then reply and support
                    // lists. Each level opens and closes its own record, so every recordBegin
                    // needs a matching recordEnd at the same level.
                    for (int i = 0; i < dataListSize; i++) {
                        CommentDataList dataList = getInstance().new CommentDataList();
                        reader.recordBegin();

                        dataList.dataItemList = new ArrayList<DataItemList>();
                        int itemSize = reader.readInt();
                        for (int j = 0; j < itemSize; j++) {
                            DataItemList item = getInstance().new DataItemList();
                            reader.recordBegin();
                            // Item fields are read in wire order, not declaration order. Moving
                            // any read shifts every later field in the item.
                            item.img = reader.readString();
                            item.bookHref = reader.readString();
                            item.userName = reader.readString();
                            item.userNameHref = reader.readString();
                            item.subTitle = reader.readString();
                            item.commentTitle = reader.readString();
                            item.content = reader.readString();
                            item.statInfo = reader.readString();
                            item.score = reader.readInt();
                            item.upCount = reader.readString();
                            item.msgCount = reader.readString();
                            item.rewardCoin = reader.readString();
                            item.isClub = reader.readInt();
                            item.isUp = reader.readInt();
                            item.isParagraph = reader.readInt();
                            item.replyHref = reader.readString();
                            item.maxRows = reader.readInt();
                            item.isCommentDetail = reader.readInt();
                            item.hasUpVote = reader.readInt();

                            //replyList
                            item.replyList = new ArrayList<CommentsReplyItem>();
                            // The reply list sits in the middle of the item record. The item
                            // fields read after it are still inside the same item record.
                            int replyListSize = reader.readInt();
                            for (int k = 0; k < replyListSize; k++) {
                                CommentsReplyItem replyItem = getInstance().new CommentsReplyItem();
                                reader.recordBegin();
                                replyItem.userName = reader.readString();
                                replyItem.content = reader.readString();
                                replyItem.score = reader.readInt();
                                replyItem.isClub = reader.readInt();
                                replyItem.isUp = reader.readInt();
                                replyItem.replyHref = reader.readString();
                                replyItem.maxRows = reader.readInt();
                                replyItem.isCommentDetail = reader.readInt();
                                replyItem.hasUpVote = reader.readInt();
                                replyItem.commentID = reader.readInt64();
                                replyItem.imgType = reader.readInt();
                                replyItem.toName = reader.readString();
                                reader.recordEnd();
                                item.replyList.add(k, replyItem);
                            }

                            // The remaining item fields come after the nested reply list. They are
                            // still part of the item record that was opened before img was read.
                            item.commentID = reader.readString();
                            item.iD = reader.readString();
                            item.imgType = reader.readInt();
                            item.rightInfo = reader.readString();
                            item.supportList = reader.readString();
                            item.levelImgUrl = reader.readString();
                            item.giftImgUrl = reader.readString();
                            item.giftNum = reader.readInt();
                            item.nType = reader.readInt();
                            item.isVip = reader.readInt();
                            item.chapterName = reader.readString();
                            item.headFrameUrl = reader.readString();
                            item.href = reader.readString();
                            item.commentSource = reader.readInt();
                            item.toUser = reader.readInt64();
                            item.replyCommentId = reader.readInt64();

                            //commentDetailSupports
                            item.commentDetailSupports = new ArrayList<CommentDetailSupport>();
                            // Support entries follow replyCommentId inside the item record. Each
                            // entry holds its own child list.
                            int supportSize = reader.readInt();
                            for (int k = 0; k < supportSize; k++) {
                                CommentDetailSupport support = getInstance().new CommentDetailSupport();
                                reader.recordBegin();
                                support.iD = reader.readString();
                                support.href = reader.readString();
                                support.recordCount = reader.readInt();

                                support.childList = new ArrayList<CommentDetailSupport_Child>();
                                int childSize = reader.readInt();
                                for (int m = 0; m < childSize; m++) {
                                    CommentDetailSupport_Child child = getInstance().new CommentDetailSupport_Child();
                                    reader.recordBegin();
                                    child.title = reader.readString();
                                    child.href = reader.readString();
                                    child.isPrivate = reader.readInt();
                                    child.headFrameUrl = reader.readString();
                                    reader.recordEnd();
                                    support.childList.add(m, child);
                                }

                                // This closes the support record only after its child list has
                                // been read. Closing it earlier would leave the child records
                                // unconsumed.
                                reader.recordEnd();
                                item.commentDetailSupports.add(k, support);
                            }

                            // This closes the item record after its reply and support lists have
                            // been read.
                            reader.recordEnd();
                            dataList.dataItemList.add(j, item);
                        }

                        reader.recordEnd();
                        commentDataList.add(i, dataList);
                    }

                    reader.recordEnd();
                }

                resultState = reader.getResult(); //错误码
                errMsg = reader.getErrorMsg();// 错误信息
            }
            else {
                resultState = reader.getResult(); //错误码
                errMsg = reader.getErrorMsg();// 错误信息
            }
        }
    }

    /**
     * Message status plus a form list and an optional hero form list. These share the leading
     * fields with Response_7701.
     */
    public class Response_7001 extends SuperByteNdData
    {
        private static final long serialVersionUID = 1L;

        // 返回与请求应用标识一致的提示消息
        public String message;
        // 获取当前应用的新消息状态
        public int actionNewStatus;
        // 消息提示数量
        public long actionNewCount;
        // 消息提示数量的量纲
        public String actionNewCountString;

        public ArrayList<PortalForm> formList;

        public HeroItemList heroList;

        public Response_7001(byte[] buf)
        {
            super(buf);
        }

        @Override
        void parseData(byte[] buf) {
            NetReader reader = new NetReader(buf);

            if(reader.check())
            {
                int mainLength = reader.readInt();

                if (mainLength > 0) {
                    reader.recordBegin();
                    actionID = reader.readString();//请求应用标识
                    applicationID = reader.readString(); //响应的应用标识
                    nextUpdateTimeSpan = reader.readInt();//下次更新的时间间隔
                    message = reader.readString();//返回与请求应用标识一致的提示消息
                    actionNewStatus = reader.readInt();//获取当前应用的新消息状态
                    actionNewCount = reader.readInt64();//消息提示数量
                    actionNewCountString = reader.readString();//消息提示数量的量纲

                    //formList
                    ProtocolArrayParser<PortalForm> array4 = getArrayParser(PortalForm.class);
                    // The array parser consumes the form count and all form records before the
                    // hero count is read.
                    formList = array4.parse(reader);


                    //heroList
                    int heroSize = reader.readInt();
                    // heroList stays null unless heroSize is positive. Its forms are wrapped in
                    // one extra record.
                    if(heroSize > 0){
                        heroList = getInstance().new HeroItemList();

                        reader.recordBegin();

                        // The hero forms use the same PortalForm layout as formList.
                        ProtocolArrayParser<PortalForm> array6 = getArrayParser(PortalForm.class);
                        heroList.formList = array6.parse(reader);

                        reader.recordEnd();
                    }

                    reader.recordEnd();
                }

                resultState = reader.getResult(); //错误码
                errMsg = reader.getErrorMsg();// 错误信息
            }
            else {
                resultState = reader.getResult(); //错误码
                errMsg = reader.getErrorMsg();// 错误信息
            }
        }
    }

    /**
     * Pop entry read by hand in Response_8002, in declaration order.
     */
    public class Response_40038_PopInfo{
        /*
         * ID
         * */
        public long id;
        /*
         * 图片地址
         * */
        public String imgSrc;
        /*
         * 开始时间
         * */
        public String beginTime;
        /*
         * 结束时间
         * */
        public String endTime;
        /*
         * 链接
         * */
        public String href;
        /*
         * 活动名称
         * */
        public String activityName;
    }


    /**
     * Wrapper for the hero forms. It exists only when Response_7001 receives a hero record.
     */
    public class HeroItemList{
        public ArrayList<PortalForm> formList;
    }

    /**
     * 某一个表格的Item
     */
    public class PortalForm
    {
        /**
         * transient keeps the index out of default Java serialization. No wire read in this file
         * sets it.
         */
        transient public int index;// 表单Item索引
        /*
         * 区块可以展示的一个图标
         * */
        public String switchIcon;
        /*
         * 切换类型
         * */
        public int switchType;

        public String formName;

        public int formNextUpdateTimeSpan;
        public String formNextUpdateInterfaceUrl;

        public String listButtonAction;									// List菜单ID
        public String newTabButtonCaption;
        public String newTabButtonAction;
        public int pageIndex;
        public int pageSize;
        /*
         * 记录总数
         * */
        public long recordCount;
        public long leftTime;
        public long endTimeStamp;
        /*
         * 单元格显示类型
         * */
        public int cellType;
        /*
         * 标题
         * */
        public String caption;

        public String captionStyle;
        public String subCaption;
        public String footTagName;
        public String footTagAction;

        public String tabButtonCaption;
        public String tabButtonAction;
        public int align;
        public int commentType;
        public int style;

        public int headNull;
        public int itemDivider;
        public int rowCol;
        public int groupIndex;


        /**
         * Two item lists of different element types. No parsing code here fills either of them.
         */
        public ArrayList<PortalItem_StyleALL> dataItemList_Tmp;
        public ArrayList<PortalItem_BaseStyle> dataItemList;

        public int subGroupIndex;
    }

}

/*
 * Maps a paged book-listing response between JSON and Java objects using the shared Gson from
 * JsonUtils. A page carries paging counters, several BookInfo lists, and single books under the
 * separate keys book and bookInfo. BookInfo nests itself through childs to form a category tree,
 * and it reports a view type to a multi-type list adapter. Most parse and serialize helpers catch
 * failures, print the stack trace and return a fallback instead of throwing; BookInfo.toJson is
 * the one that lets Gson's exception reach the caller.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Gson also maps the fields declared in the superclass BaseResp2, so they appear in parsed and
 * written JSON alongside the fields below.
 */
public class BookPage extends BaseResp2 {

    /**
     * 书籍信息
     */
    private BookInfo book;

    public BookInfo getBook() {
        return book;
    }

    public void setBook(BookInfo book) {
        this.book = book;
    }

    /**
     * Returns null in two cases: when data is null, because Gson yields null for null input, and
     * when the text cannot be mapped onto this class, because the exception is caught and only
     * printed. Callers must null-check the result.
     */
    public static BookPage parseBookPage(String data) {
        try {
            return JsonUtils.getGson().fromJson(data, BookPage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 当前页号
     */
    private Integer currentPage;

    /**
     * 每页记录数
     */
    private Integer pageSize;

    /**
     * 总记录数
     */
    private Integer count;

    /**
     * 是否有下一页
     */
    private Integer hasNextPage;

    /**
     * Elements are declared as Object, so Gson fills them with its generic maps, lists, strings
     * and doubles rather than typed objects.
     */
    private List<Object> userRanks;

    /**
     * 滚播
     */
    private List<Object> vscreens;

    @SuppressWarnings("unused")
    private List<BookInfo> attaches;

    /**
     * 图书分类信息
     */
    private List<BookInfo> bookTypeList;

    /**
     * 图书列表信息
     */
    private List<BookInfo> books;

    public List<BookInfo> getBookTypeList() {
        return bookTypeList;
    }

    /**
     * Null when the response has no books key, since Gson leaves absent keys at their Java
     * default.
     */
    public List<BookInfo> getBooks() {
        return books;
    }

    /**
     * The flag is a boxed Integer. Null (key missing) or any value at or below zero gives false,
     * and any positive value gives true: 1 gives true, 0 gives false, and null gives false without
     * unboxing.
     */
    public boolean hasNextPage() {
        return hasNextPage != null && hasNextPage > 0;
    }

    /**
     * Gives the same answer as hasNextPage() under a second name.
     */
    public boolean hasMore() {
        return hasNextPage();
    }

    /**
     * Gson writes every non-static, non-transient field, including inherited ones. On any
     * exception this returns an empty string, whereas BookInfo.toJsonString returns null.
     */
    public String toJsonString() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 书籍信息
     */
    public static class BookInfo implements MultiItemEntity {
        /**
         * ableCount and bookCount arrive as strings, so callers must parse them before doing
         * arithmetic. borrowCount, pageCount and readedCount are boxed Integers that stay null
         * when their keys are absent.
         */
        private String ableCount;

        /**
         * 作者
         */
        private String author;
        private String backText;
        /**
         * 出版社
         */
        private String bookConcern;

        private String bookCount;

        /**
         * 书籍的名字
         */
        private String bookName;

        /**
         * 书籍分类
         */
        private String bookType;

        /**
         * 借阅次数
         */
        private Integer borrowCount;

        /**
         * 借阅状态
         */
        private String borrowStatus;
        private String borrowText;

        /**
         * 分类ID
         */
        private Long categoryId;

        /**
         * Entries of the same type nest here to form a tree, with a first-level entry listing its
         * second-level entries; null when the key is missing.
         */
        private List<BookInfo> childs;

        private String content;
        private String createTime;

        /**
         * 书籍描述
         */
        private String description;

        private Long donateId;

        /**
         * 捐赠用户ID
         */
        private Long fromUserId;

        private Long gradeId;

        /**
         * 书籍的id
         */
        private Long id;
        private Integer isOverdue;

        /**
         * 书籍编号
         */
        private String isbn;

        /**
         * 区别一级列表与二级列表
         */
        private String isparent;
        private String logo;
        private String modifyTime;
        private String name;

        private String viewName;

        /**
         * 页数
         */
        private Integer pageCount;

        /**
         * 价格
         */
        private Float price;

        /**
         * 出版时间
         */
        private String publishingDate;

        /**
         * 出版年份
         */
        private String publishingYear;

        /**
         * 阅读人数
         */
        private Integer readedCount;

        /**
         * 评论总数
         */
        private Integer reviewCount;

        /**
         * RFID Code
         */
        private String rfid;

        /**
         * 学校ID
         */
        private Long schoolId;
        private String seedNumber;
        private String sourceType;

        private String status;
        private String targetCode;
        private String typename;
        private String value;

        private String vscreenId;
        /**
         * Same contract as parseBookPage: null for null input or for text Gson cannot map, with
         * the exception only printed.
         */
        public static BookInfo parseBookInfo(String data) {
            try {
                return JsonUtils.getGson().fromJson(data, BookInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getAbleCount() {
            return ableCount;
        }

        public String getAuthor() {
            return author;
        }

        public String getBookConcern() {
            return bookConcern;
        }

        public String getBookCount() {
            return bookCount;
        }

        public String getBookName() {
            return bookName;
        }

        public List<BookInfo> getChilds() {
            return childs;
        }

        public String getContent() {
            return content;
        }

        public String getDescription() {
            return description;
        }

        public Long getId() {
            return id;
        }

        @Override
        public int getItemType() {
            // isparent must hold a decimal integer string: "1" gives view type 1 and "2" gives 2.
            // Null or non-numeric text makes Integer.parseInt throw NumberFormatException.
            return Integer.parseInt(isparent);
        }

        public String getIsbn() {
            return isbn;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getViewName(){ return viewName; }
        public Integer getPageCount() {
            return pageCount;
        }

        public Float getPrice() {
            return price;
        }

        public String getPublishingDate() {
            return publishingDate;
        }

        public String getPublishingYear() {
            return publishingYear;
        }

        public String getSeedNumber() {
            return seedNumber;
        }

        public String getTargetCode() {
            return targetCode;
        }

        public String getTypename() {
            return typename;
        }

        public String getValue() {
            return value;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setBookConcern(String bookConcern) {
            this.bookConcern = bookConcern;
        }

        public void setBookType(String bookType) {
            this.bookType = bookType;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setFromUserId(Long fromUserId) {
            this.fromUserId = fromUserId;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setIsbn(String isbn) {
            this.isbn = isbn;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPageCount(Integer pageCount) {
            this.pageCount = pageCount;
        }

        public void setPrice(Float price) {
            this.price = price;
        }

        public void setPublishingDate(String publishingDate) {
            this.publishingDate = publishingDate;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setSeedNumber(String seedNumber) {
            this.seedNumber = seedNumber;
        }

        public void setTargetCode(String targetCode) {
            this.targetCode = targetCode;
        }

        /**
         * Unlike BookPage.toJsonString, a failure here yields null, not an empty string.
         */
        public String toJsonString() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * A second set of names (publisher, cover, publishTime, category and the rest) sits beside
         * the fields above. Each is mapped from its own key, so publisher and bookConcern are
         * independent and nothing copies one into the other.
         */
        private String publisher;
        private String cover;
        private String publishTime;
        private String category;
        private String type;
        private String total;
        private String remain;
        private String imageUrl;

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getRfid() {
            return rfid;
        }

        public void setRfid(String rfid) {
            this.rfid = rfid;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getRemain() {
            return remain;
        }

        public void setRemain(String remain) {
            this.remain = remain;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    

        /**
         * Produces the same JSON as toJsonString but lets any Gson exception propagate instead of
         * returning null.
         */
        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }
    }
    /**
     * bookList and bookInfo come from their own keys, separate from books and book. Which one is
     * filled depends on the key the response uses.
     */
    private List<BookPage.BookInfo> bookList;
    private BookInfo bookInfo;

    public List<BookPage.BookInfo> getBookList() {
        return bookList;
    }

    public void setBookList(List<BookPage.BookInfo> bookList) {
        this.bookList = bookList;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }
}

/*
 * Models a periodicals page response: a page of Periodical entries, a list of periodical types,
 * subscription size options, paging values and an optional single periodical. Periodical carries
 * one title's catalogue data, almost all as strings, including its price and counts. SubscribeSize
 * is one selectable subscription option with a check flag. SubscribeRequest gathers the four ids
 * for a subscription and has setters only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PeriodicalPage extends BaseResponse {

    private String name;
    private List<Periodical> periodicals;
    /**
     * periodicalTypes reuses Periodical as its element type rather than a class of its own.
     */
    private List<Periodical> periodicalTypes;
    private Integer pageSize;
    private Integer hasNextPage;
    private Integer count;
    /**
     * currentPage, count and pageSize have no getters, so through this class paging is readable
     * only via isHasNextPage.
     */
    private Integer currentPage;
    private List<SubscribeSize> subscribeSizes;

    /**
     * Single periodical, separate from the periodicals list; setPeriodical is the only page-level
     * setter.
     */
    private Periodical periodical;

    /**
     * Unboxes hasNextPage: any positive value such as 1 gives true, and 0 or a negative value
     * gives false; if hasNextPage is null, the unboxing throws NullPointerException.
     */
    public boolean isHasNextPage() {
        return hasNextPage > 0;
    }

    public String getName() {
        return name;
    }

    public Periodical getPeriodical() {
        return periodical;
    }

    public List<Periodical> getPeriodicalTypes() {
        return periodicalTypes;
    }

    public List<Periodical> getPeriodicals() {
        return periodicals;
    }

    public List<SubscribeSize> getSubscribeSizes() {
        return subscribeSizes;
    }

    public void setPeriodical(Periodical periodical) {
        this.periodical = periodical;
    }

    /**
     * One periodical's catalogue entry. Numeric-looking values such as price, pageCount, bookCount
     * and periodicalCount are strings, so callers parse them, and id is a String as well.
     */
    public static class Periodical {
        public String getBookCount() {
            return bookCount;
        }

        public String getCategoryId() {
            return categoryId;
        }

        /**
         * fromUserId and schoolId are Long and have setters only.
         */
        private Long fromUserId;

        /**
         * setFormat sits ahead of the field list but pairs with getFormat further down.
         */
        public void setFormat(String format) {
            this.format = format;
        }
        private Long schoolId;

        private String ableCount;
        private String author;
        private String bookConcern;
        private String bookCount;
        private String bookType;
        private String categoryId;
        /**
         * cnCode and the later cn field are separate, each with its own getter and setter.
         */
        private String cnCode;
        private String code;
        private String createTime;
        private String deadline;
        private String format;
        private String issn;
        private String modifyTime;
        private String pageCount;
        /**
         * periodicalName has a setter but no getter; getName returns the separate name field.
         */
        private String periodicalName;
        private String periodicalNo;
        private String periodicalCount;
        private String publicationCycle;
        private String seedNumber;
        private String status;
        private String targetCode;
        private String volumeNo;

        private String price;
        private String rfid;
        private String publishingDate;

        private String id;
        private String logo;
        private String name;
        private String periodicalTotal;
        /**
         * Per-periodical size options can be set through setSizes but have no getter, whereas the
         * page-level subscribeSizes list has one.
         */
        private List<SubscribeSize> sizes;
        private String viewName;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getPageCount() {
            return pageCount;
        }

        public String getPeriodicalCount() {
            return periodicalCount;
        }

        public String getPeriodicalNo() {
            return periodicalNo;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
        }

        public void setPublishingDate(String publishingDate) {
            this.publishingDate = publishingDate;
        }

        public String getPublishingDate() {
            return publishingDate;
        }

        public void setSeedNumber(String seedNumber) {
            this.seedNumber = seedNumber;
        }

        public void setTargetCode(String targetCode) {
            this.targetCode = targetCode;
        }

        public String getViewName() {
            return viewName;
        }

        public String getVolumeNo() {
            return volumeNo;
        }

        public String getAbleCount() {
            return ableCount;
        }

        public String getBookConcern() {
            return bookConcern;
        }

        public void setCnCode(String cnCode) {
            this.cnCode = cnCode;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }

        public String getCnCode() {
            return cnCode;
        }

        public String getFormat() {
            return format;
        }

        public void setIssn(String issn) {
            this.issn = issn;
        }

        public String getIssn() {
            return issn;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPageCount(String pageCount) {
            this.pageCount = pageCount;
        }

        public void setPeriodicalName(String periodicalName) {
            this.periodicalName = periodicalName;
        }

        public void setPeriodicalNo(String periodicalNo) {
            this.periodicalNo = periodicalNo;
        }

        public void setPeriodicalTotal(String periodicalTotal) {
            this.periodicalTotal = periodicalTotal;
        }

        public String getPeriodicalTotal() {
            return periodicalTotal;
        }

        public void setPublicationCycle(String publicationCycle) {
            this.publicationCycle = publicationCycle;
        }

        public String getPublicationCycle() {
            return publicationCycle;
        }

        public void setRfid(String rfid) {
            this.rfid = rfid;
        }

        public String getRfid() {
            return rfid;
        }

        public String getSeedNumber() {
            return seedNumber;
        }

        public void setVolumeNo(String volumeNo) {
            this.volumeNo = volumeNo;
        }

        public void setBookConcern(String bookConcern) {
            this.bookConcern = bookConcern;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setSizes(List<SubscribeSize> sizes) {
            this.sizes = sizes;
        }

        public void setFromUserId(Long fromUserId) {
            this.fromUserId = fromUserId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }
        /**
         * A second group of descriptive fields, each with both a getter and a setter: cn, cover,
         * publisher, publishTime, category and type.
         */
        private String cn;
        private String cover;
        private String publisher;
        private String publishTime;
        private String category;
        private String type;

        public String getCn() {
            return cn;
        }

        public void setCn(String cn) {
            this.cn = cn;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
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
    }

    /**
     * One subscription option. check is a primitive boolean, so it is false until setCheck or the
     * JSON sets it; price and periodNumber are strings.
     */
    public static class SubscribeSize {

        private boolean check;// 是否选中
        private String id;
        private String periodNumber;
        private String price;
        /**
         * Of subscribeId and subscribeName, only subscribeId has a getter; subscribeName and
         * viewName have no accessors.
         */
        private String subscribeId;
        private String subscribeName;
        private String subscribeSize;
        private String viewName;

        public void setCheck(boolean check) {
            this.check = check;
        }

        public String getPeriodNumber() {
            return periodNumber;
        }

        public void setSubscribeSize(String subscribeSize) {
            this.subscribeSize = subscribeSize;
        }

        public String getSubscribeId() {
            return subscribeId;
        }

        public String getSubscribeSize() {
            return subscribeSize;
        }

        public boolean isCheck() {
            return check;
        }

        public String getId() {
            return id;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
        }

        public void setPeriodNumber(String periodNumber) {
            this.periodNumber = periodNumber;
        }
    }

    /**
     * Carries the group, subscription, size and user ids. All four fields are private with setters
     * and no getters, so once the setters run, only reflection, as a JSON serializer uses, reads
     * them back.
     */
    public static class SubscribeRequest {
        /** 群组id */
        private String groupId;
        /** 订阅id */
        private String subscribeId;
        /** 订阅数量id */
        private String subscribeSizeId;
        /**  用户id*/
        private String userId;

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setSubscribeId(String subscribeId) {
            this.subscribeId = subscribeId;
        }

        public void setSubscribeSizeId(String subscribeSizeId) {
            this.subscribeSizeId = subscribeSizeId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}

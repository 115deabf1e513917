/*
 * Filter for category queries in which most setters return this, so calls chain, for example new
 * CategoryFilter().setCategoryId(3).setCustomerId(7L).setCategoryName(name); setAreaId and
 * setManweeks return void and must be called on their own.
 */
package cn.soldalix.groups.logic.transport.data;

public class CategoryFilter {
    private Integer categoryId;
    private Long customerId;
    private String categoryName;
    private String customerName;
    private String parentCategoryName;
    private Integer parentCategoryId;
    /**
     * manweeks is kept as text, not a number, so any parsing is left to whoever reads it.
     */
    private String manweeks;
    private Long areaId;

    /**
     * Returns void, so it cannot sit in the middle of a setter chain and must be a separate
     * statement.
     */
    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public CategoryFilter setCustomerName(String customerName) {
        this.customerName = customerName;
        return this;
    }

    public void setManweeks(String manweeks) {
        this.manweeks = manweeks;
    }

    public CategoryFilter setParentCategoryName(String parentCategoryName) {
        this.parentCategoryName = parentCategoryName;
        return this;
    }

    public CategoryFilter setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public CategoryFilter setCustomerId(Long customerId) {
        this.customerId = customerId;
        return this;
    }

    public CategoryFilter setCategoryName(String categoryName) {
        this.categoryName = categoryName;
        return this;
    }

    public CategoryFilter setParentCategoryId(Integer parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
        return this;
    }
}

package cn.soldalix.groups.logic.transport.data;

public class PraiseContainer {
    private ContactData praise;

    /**
     * The praise is serialized inside this wrapper under the praise field.
     */
    public void setPraise(ContactData praise) {
        this.praise = praise;
    }
}

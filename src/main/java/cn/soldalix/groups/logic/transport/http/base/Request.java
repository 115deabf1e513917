/*
 * Mutable holder for an HTTP request: an integer id, an arbitrary payload object and a page
 * number.
 */
package cn.soldalix.groups.logic.transport.http.base;

public class Request {

    private int requestId;

    private Object data;

    /**
     * Stays 0 until setPage is called; the no-argument constructor also leaves requestId at 0.
     */
    private int page;

    public Request() {
    }

    public Request(int requestId) {
        this.requestId = requestId;
    }

    public Object getData() {
        return data;
    }

    public int getPage() {
        return page;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}

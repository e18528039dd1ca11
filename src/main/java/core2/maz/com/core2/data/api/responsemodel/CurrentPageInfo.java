package core2.maz.com.core2.data.api.responsemodel;

/** How far a section has paged: the last page loaded and whether it was the last one. */
public class CurrentPageInfo {
    private final int pageNum;
    private final Boolean lastPage;

    public CurrentPageInfo(int pageNum, Boolean lastPage) {
        this.pageNum = pageNum;
        this.lastPage = lastPage;
    }

    public int getPageNum() {
        return pageNum;
    }

    public Boolean getLastPage() {
        return lastPage;
    }
}

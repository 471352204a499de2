/*
 * Paged like the other lists: comparing page with total_pages tells whether more remain. For
 * example, page 3 of 3 is the last.
 */
package cc.dranevan.modle.physical;

import java.util.List;

/**
 * One page of health news (genearch/health/news). A news row has the fields of the body page's
 * article row.
 */
public class NewsData {
    private int page;
    private int total_pages;
    private List<NewsEntity> news;

    public int getPage() {
        return page;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public List<NewsEntity> getNews() {
        return news;
    }

    public void setNews(List<NewsEntity> news) {
        this.news = news;
    }

    /**
     * Adds nothing, so a NewsEntity can be used wherever a ContentEntity is expected.
     */
    public static class NewsEntity extends PhysicalBodayData.ContentEntity {
    }
}

/*
 * Presenter for a paged list of children. getChildren returns the list the view shows, and refresh
 * and loadMore change it.
 */
package cc.dranevan.contract.childlist;

import cc.dranevan.modle.child.Childs;

import java.util.List;

/**
 * A paged list: refresh loads the first page, loadMore the next; getChildren() is the live list.
 */
public interface PagedPresenter {
    List<Childs.ChildsEntity> getChildren();

    void start();

    void refresh();

    void loadMore();
}

/*
 * Mirrors a nested bookmark file: roots holds bookmark_bar, whose children are ChildrenEntity
 * nodes that may hold further ChildrenEntity children. The underscore field names follow that
 * layout as they stand. Only BookmarkBarEntity has setters, and it has no getter for type; the
 * other levels only offer getters.
 */
package com.jalvanex.qiyubrowser.entity;

import java.util.List;

/**
 * 电脑端书签实体类（roots.bookmark_bar.children）
 */
public class PCBookmarkBean {

    private RootsEntity roots;

    public RootsEntity getRoots() {
        return roots;
    }

    public static class RootsEntity {

        private BookmarkBarEntity bookmark_bar;

        public BookmarkBarEntity getBookmark_bar() {
            return bookmark_bar;
        }

        /**
         * The bookmark bar folder; its children are bookmarks ("url") and folders ("folder").
         */
        public static class BookmarkBarEntity {

            private String name;
            private String type;
            private List<ChildrenEntity> children;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setType(String type) {
                this.type = type;
            }

            public List<ChildrenEntity> getChildren() {
                return children;
            }

            public void setChildren(List<ChildrenEntity> children) {
                this.children = children;
            }

            /**
             * A bookmark or folder node; its children list uses this same class, so nesting has no
             * fixed depth.
             */
            public static class ChildrenEntity {

                private String type;
                private String name;
                private String url;
                /**
                 * Null when never set, as for a node with no nested entries.
                 */
                private List<ChildrenEntity> children;

                public String getType() {
                    return type;
                }

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }

                public List<ChildrenEntity> getChildren() {
                    return children;
                }
            }
        }
    }
}

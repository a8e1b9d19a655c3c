// Stand-in for IndexableRecyclerView's IndexableEntity (me.yokeyword.indexablerv), which the
// registry does not serve: an item that an IndexableLayout sorts and groups by its index text.
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}

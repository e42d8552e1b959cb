/*
 * Holds one window card's tag, title, URL and thumbnail value, which Adapter_Window reads through
 * the getters when binding.
 */
package browser;

import java.util.List;

/**
 * One window entry shown by Adapter_Window. list is never assigned here.
 */
public class RecyclerView_Browser_Window {
    /**
     * Adapter_Window uses the tag as the capture file name and as the key for switching and
     * deleting. WEB-0 is the tag whose card cannot be removed.
     */
    private String parentTag;
    private String title;
    private String thumb;
    private String url;
    public List<String> list;
    public RecyclerView_Browser_Window(String parentTag,String title,String url,String thumb){
        this.parentTag = parentTag;
        this.title = title;
        this.url = url;
        this.thumb = thumb;
    }
    public String getParentTag(){
        return parentTag;
    }
    public String getTitle(){
        return title;
    }
    public String getUrl(){
        return url;
    }
    public String getThumb(){
        return thumb;
    }
}

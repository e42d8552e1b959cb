package browser;

import java.util.List;

/**
 * One window entry shown by Adapter_Window. The paentTag field is returned by getParentTag, and
 * list is never assigned here.
 */
public class RecyclerView_Browser_Window {
    private String paentTag;
    private String title;
    private String thumb;
    private String url;
    public List<String> list;
    public RecyclerView_Browser_Window(String paentTag,String title,String url,String thumb){
        this.paentTag = paentTag;
        this.title = title;
        this.url = url;
        this.thumb = thumb;
    }
    public String getParentTag(){
        return paentTag;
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

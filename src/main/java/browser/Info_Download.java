/*
 * Holds the title, URL and percent for one download. Each setter returns the value it has just
 * stored.
 */
package browser;

import java.util.List;

public class Info_Download {
    private String title;
    private String url;
    private int percent;
    public List<String> list;
    public Info_Download(String title,String url,int percent){
        this.title = title;
        this.url = url;
        this.percent = percent;
    }
    public String getTitle(){
        return title;
    }
    public String getUrl(){
        return url;
    }

    public int getPercent() {
        return percent;
    }
    public int setPercent(int percent){
        this.percent = percent;
        return percent;
    }
    public String setUrl(String url){
        this.url = url;
        return  url;
    }


    /**
     * list is public and is not assigned in this class. getCount throws a NullPointerException
     * until a caller sets it.
     */
    public int getCount(){
        return list.size();
    }
}

/*
 * Shows browser windows as thumbnail cards in a RecyclerView. Each card has the page capture or a
 * fallback image, the title, and a different background when it is the current window. Tapping the
 * image asks WebViewManage to switch to that window's tag and hides the main menu. Tapping the
 * delete icon asks it to delete the window and, unless the tag is WEB-0, removes the entry from
 * the list passed in by the caller and redraws. The adapter keeps that same list object, so its
 * removals change the caller's list too.
 */
package browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.Image_Module;

import com.torvarex.main.App;
import com.torvarex.main.MainActivity;
import com.torvarex.main.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.List;

public class Adapter_Window extends RecyclerView.Adapter<Adapter_Window.ViewHolder> {
    private List<RecyclerView_Browser_Window> mData;
    private MainActivity activity;
    private WebViewManage manage;

    public Adapter_Window(MainActivity activity, List<RecyclerView_Browser_Window> mData, WebViewManage manage) {
        this.activity = activity;
        this.mData = mData;
        this.manage = manage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_browser_pageinfo_window_thumb, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The height is reset to WRAP_CONTENT on every bind, so a recycled card does not keep a
        // height it had before.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.setData(activity, mData.get(position).getParentTag(), mData.get(position).getTitle(), mData.get(position).getUrl(), mData.get(position).getThumb());
        // The tag is captured once per bind, so both listeners act on the window this card was
        // last bound to.
        String toTag = mData.get(position).getParentTag();
        holder.siteimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manage.SwitchWindow(toTag);
                MainActivity.Menu.setVisibility(View.GONE);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.EnabledRefresh = true;
                manage.DeleteWindow(toTag);
                // For WEB-0, DeleteWindow is still called, but the row stays in the list and on
                // screen.
                if (!toTag.equals("WEB-0")) {
                    // The index removed is the position from bind time. notifyDataSetChanged then
                    // rebinds the rows, so the remaining cards get listeners with their new
                    // positions.
                    mData.remove(position);
                    Adapter_Window.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of failing.
        return mData != null ? mData.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout box;
        private RoundedImageView siteimage;
        private ImageView delete;
        private TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            box = itemView.findViewById(R.id.box);
            title = itemView.findViewById(R.id.title);
            siteimage = itemView.findViewById(R.id.siteimage);
            delete = itemView.findViewById(R.id.delete);
        }

        public void setData(Context context, String parentTag, String title, String url, String thumb) {
            // Set on every bind: a card recycled from WEB-0 shows its delete icon again.
            if (parentTag.equals("WEB-0")) {
                delete.setVisibility(View.GONE);
            } else {
                delete.setVisibility(View.VISIBLE);
            }
            try {
                // The capture is found by tag alone, for example tag WEB-2 gives App.Folder +
                // "/capture/WEB-2.jpg". If that file is missing, the bundled nothumb drawable is
                // decoded instead.
                String filepath = App.Folder + "/capture/" + parentTag + ".jpg";
                Bitmap bm = null;
                File file = new File(filepath);
                if (file.exists()) {
                    bm = Image_Module.getLocalBitmap(filepath);
                } else {
                    bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.nothumb);
                }
                siteimage.setImageBitmap(bm);
            } catch (Exception e) {
                Log.e("TBA", e.getMessage() + "");
            }
            this.title.setText(title);
            // The card whose tag equals manage.CurrTag gets shadow2, and every other card gets
            // shadow. Both branches are needed because views are reused.
            if (manage.CurrTag.equals(parentTag)) {
                box.setBackground(context.getResources().getDrawable(R.drawable.shadow2));
            } else {
                box.setBackground(context.getResources().getDrawable(R.drawable.shadow));
            }
        }
    }

    /**
     * Redraws every card from the current list, for callers that have changed the list themselves.
     */
    public void replaceAll() {
        notifyDataSetChanged();
    }

}

/*
 * Shows one option's written answer and a grid of its attached images, hiding either part when it
 * is empty. setDataInfo fills both and hands the media list to a single adapter, which is created
 * on first use and refreshed afterwards; the list is also kept for click handling. Tapping a
 * thumbnail opens the image viewer over all the media, starting at the tapped position. The child
 * views are looked up in onFinishInflate, so the view must come from a layout that contains them,
 * and inflation must finish before setDataInfo is called.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PraxisQuestionAnswerMediaView extends LinearLayout implements AdapterView.OnItemClickListener {

  private MemberGridExtGridView gridView;
  private MediaAdapter adapter;

  private List<Media> mediaList;
  private TextView answerText;

  private boolean fromVc;

  public PraxisQuestionAnswerMediaView(Context context) {
    super(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // These fields stay null when the view is built in code instead of being inflated.
    gridView = (MemberGridExtGridView) findViewById(R.id.image_grid);
    answerText = (TextView) findViewById(R.id.answer_text);
  }

  public PraxisQuestionAnswerMediaView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public PraxisQuestionAnswerMediaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public PraxisQuestionAnswerMediaView(Context context, AttributeSet attrs, int defStyleAttr,
                                       int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Media m = (Media) parent.getItemAtPosition(position);
    // A null item ends the click without opening anything.
    if (m == null) {
      return;
    }
    ArrayList<ViewImage> l = new ArrayList<ViewImage>();
    // Every media item becomes a viewer entry, with its file id as the remote URI and its
    // thumbnail URL as the local thumbnail. The tapped position works as the start index because
    // the adapter shows this same list in the same order.
    for (Media info : mediaList) {
      ViewImage image = new ViewImage();
      l.add(image);
      image.setRemoteUri(info.getFileId());
      image.setFileName(info.getFileName());
      image.setThumbLocalUri(ApiUrls.getThumbnailUrl(info.getFileId()));
    }
    Intent intent = ViewImages.createIntentFromList(getContext(), l, position);
    ViewImages.setSaveEnabled(intent, true);
    ViewImages.setShowIndexBar(intent, true);
    // The extra is added only when the flag is true.
    if (fromVc) {
      intent.putExtra("from_vc", fromVc);
    }
    getContext().startActivity(intent);
  }

  public void setDataInfo(QuestionOption option) {
    if (StringUtils.isEmpty(option.getAnswerContent())) {
      answerText.setVisibility(GONE);
    } else {
      answerText.setVisibility(View.VISIBLE);
      answerText.setText(option.getAnswerContent());
    }
    List<Media> medias = option.getMedias();
    if (medias == null || medias.isEmpty()) {
      gridView.setVisibility(GONE);
    } else {
      gridView.setVisibility(VISIBLE);
      gridView.setOnItemClickListener(this);
      setImages(medias);
    }
  }

  public void setFromVc(boolean fromVc) {
    this.fromVc = fromVc;
  }
  /**
   * The first call creates the adapter and attaches it to the grid; later calls swap the items and
   * ask the grid to refresh.
   */
  public synchronized void setImages(List<Media> medias) {
    if (adapter == null) {
      adapter = new MediaAdapter(getContext());
      adapter.setItems(medias);
      gridView.setMembers(adapter);
    } else {
      adapter.setItems(medias);
      gridView.refresh();
    }
    mediaList = medias;
  }

  private class MediaAdapter extends FlaggedBaseAdapter {

    private LayoutInflater inflater;
    private List<Media> items;

    public MediaAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Media> items) {
      this.items = items;
    }

    @Override
    public int getCount() {
      // A null list gives an empty grid.
      return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
      return items.get(i);
    }

    @Override
    public View bindView(View v, LayoutInflater inflater, ViewGroup parent, int position) {
      ViewHolder h;
      // A holder is built only for newly inflated cells; recycled cells reuse the one stored in
      // their tag.
      if (v == null) {
        v = this.inflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
        h = new ViewHolder();
        v.setTag(h);
        h.image = (ImageView) v.findViewById(R.id.image);
        h.delete = (ImageView) v.findViewById(R.id.del);
      } else {
        h = (ViewHolder) v.getTag();
      }
      Media m = (Media) getItem(position);
      ImageLoaderUtils.displayImage(h.image, ApiUrls.getThumbnailUrl(m.getFileId()));
      // The delete icon is always hidden, so these thumbnails are view-only.
      h.delete.setVisibility(View.GONE);
      return v;
    }

    class ViewHolder {
      public ImageView image;
      public ImageView delete;
    }

  }

}

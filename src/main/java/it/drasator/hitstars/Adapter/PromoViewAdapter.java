/*
 * Shows promotions in a RecyclerView: category, name and expiry-date text plus a thumbnail loaded
 * from app-specific external storage, with a gold shader on the category. The text comes from
 * string resources formatted with the item's fields. Row taps go to an optional
 * OnPromoClickListener, checked at the moment of the tap. Holders here stay recyclable, so every
 * bind sets all fields again.
 */
package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.drasator.hitstars.Object.PromoView;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.util.List;

public class PromoViewAdapter extends RecyclerView.Adapter {
    private List<PromoView> list;
    private OnPromoClickListener onPromoClickListener;
    private Context context;

    public PromoViewAdapter(Context context, List<PromoView> list) {
        this.context = context;
        this.list = list;
        onPromoClickListener =null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.promo_view_layout, null);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder vh = (ViewHolder) holder;
        final PromoView item = list.get(position);
        // toUpperCase without a locale uses the device's default locale.
        vh.category.setText(item.getCategoryName().toUpperCase());
        // R.string.promo_name is a format string filled with the promo name, and the whole result
        // is then upper-cased.
        vh.name.setText(context.getString(R.string.promo_name, item.getName()).toUpperCase());
        vh.date.setText(context.getString(R.string.promo_expire_date, (item.getEndDate())));
        // The path is the app's external files directory plus /hitStars/promo/ plus the thumbnail
        // name, so a thumbnail "x.png" is read from <externalFilesDir>/hitStars/promo/x.png.
        // createFromPath returns null when the file cannot be decoded, and setting null clears the
        // image, so a reused row does not keep an old picture.
        Drawable d = Drawable.createFromPath(context.getExternalFilesDir(null).getAbsolutePath() + "/hitStars/promo/" + item.getThumbnail());
        vh.image.setImageDrawable(d);
        // The shader is set on the view's Paint, so the category text is drawn with the gradient
        // from FontsOverride.goldShader.
        vh.category.getPaint().setShader(FontsOverride.goldShader(context));
        vh.category.setTypeface(Typeface.DEFAULT_BOLD);
        vh.name.setTypeface(Typeface.DEFAULT_BOLD);
        vh.date.setTypeface(Typeface.DEFAULT_BOLD);

        // The listener is read on tap, so one set after binding still receives clicks, and taps do
        // nothing while it is null.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onPromoClickListener!=null) {
                    onPromoClickListener.onItemClick(vh, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<PromoView> list) {
        this.list = list;
    }

    public void setOnPromoClickListener(OnPromoClickListener onPromoClickListener){
        this.onPromoClickListener = onPromoClickListener;
    }

    public interface OnPromoClickListener{
        void onItemClick(ViewHolder holder, PromoView item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView category;
        TextView name;
        TextView date;
        ImageView image;

        public ViewHolder(View v) {
            super(v);

            category = (TextView) v.findViewById(R.id.promo_category_text);
            name = (TextView) v.findViewById(R.id.promo_name_text);
            date = (TextView) v.findViewById(R.id.scadenza_promo_text);
            image = (ImageView) v.findViewById(R.id.promo_image);
        }
    }
}

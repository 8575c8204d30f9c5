/*
 * Shows GameView entries as game tiles in a RecyclerView. Each bind sets the demo badge, a family
 * badge for some products, the upper-cased title, and an image read from a file in the app's
 * external files folder. A tap passes the entry and its holder to the OnGameClickListener. That
 * listener is read at tap time, so one set after binding still applies.
 */
package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.drasator.hitstars.ConstantsFlavor;
import it.drasator.hitstars.Object.GameView;
import it.drasator.hitstars.R;

import java.util.List;
import java.util.Objects;

public class GameViewAdapter extends RecyclerView.Adapter {

    public interface OnGameClickListener {
        void onItemClick(GameView item, GameViewAdapter.ViewHolder vh);
    }

    private Context context;
    private List<GameView> list;
    private OnGameClickListener onGameClickListener;

    public GameViewAdapter(Context context, List<GameView> list) {
        this.context = context;
        this.list = list;
        this.onGameClickListener = null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.game_view_layout, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder vh = (ViewHolder) holder;
        final GameView item = list.get(position);

        vh.setIsRecyclable(false);

        // The demo badge follows isVisible, and GONE also frees its space.
        vh.demo.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);

        // Only products 4, 5, 6 and 13 get a family badge, picked by family id 1, 2 or 3. For
        // example, product 5 with family 2 shows book_park. For those products, any other family
        // id leaves the badge as it was inflated, and every other product hides the badge.
        if (item.getProductId() == 4 || item.getProductId() == 5 ||
                item.getProductId() == 6 || item.getProductId() == 13) {
            if (item.getFamilyId() == 1) {
                vh.gameFamily.setVisibility(View.VISIBLE);
                vh.gameFamily.setImageResource(R.drawable.book_perla);
            } else if (item.getFamilyId() == 2) {
                vh.gameFamily.setVisibility(View.VISIBLE);
                vh.gameFamily.setImageResource(R.drawable.book_park);
            } else if (item.getFamilyId() == 3) {
                vh.gameFamily.setVisibility(View.VISIBLE);
                vh.gameFamily.setImageResource(R.drawable.book_korona);
            }
        } else {
            vh.gameFamily.setVisibility(View.GONE);
        }

        // A TextView must be selected for marquee scrolling to run when its layout uses that
        // ellipsize mode.
        vh.title.setSelected(true);
        vh.title.setTypeface(Typeface.DEFAULT_BOLD);
        vh.title.setText(item.getTitleGame().toUpperCase());

        // The path is the external files folder, then ConstantsFlavor.pathAppName, then "/image/"
        // and the entry's file name. requireNonNull throws if external storage gives no folder.
        // createFromPath returns null for a file it cannot read, which leaves the image view
        // empty.
        Drawable d = Drawable.createFromPath(Objects.requireNonNull(context.getExternalFilesDir(null))
                .getAbsolutePath() + ConstantsFlavor.pathAppName + "/image/" + item.getGameImg());

        vh.image.setImageDrawable(d);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onGameClickListener != null) {
                    onGameClickListener.onItemClick(item, vh);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<GameView> list) {
        this.list = list;
    }

    public void setOnGameClickListener(OnGameClickListener onGameClickListener) {
        this.onGameClickListener = onGameClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageView gameFamily;
        private ImageView demo;
        private TextView title;

        ViewHolder(@NonNull View v) {
            super(v);

            image = v.findViewById(R.id.game_image);
            gameFamily = v.findViewById(R.id.game_family);
            demo = v.findViewById(R.id.game_demo_image);
            title = v.findViewById(R.id.game_name);
        }
    }
}

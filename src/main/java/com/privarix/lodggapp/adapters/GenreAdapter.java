/*
 * Shows genres as rows with a check icon and lets the user toggle them. A tap flips the selected
 * flag on the Genre object itself, reports the genre id to an optional HandleGenreChecks, then
 * rebinds only that row so that the icon follows the flag. Because the state lives in the Genre
 * objects, it survives view recycling and is visible to anyone holding the same list.
 */
package com.privarix.lodggapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmargomez.typer.Typer;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.models.Genre;

import java.util.ArrayList;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.MyVH> {
    private ArrayList<Genre> genres = new ArrayList<>();
    private Context mContext;

    private Typeface font;
    private HandleGenreChecks handleGenreChecks;

    public GenreAdapter(Context context, ArrayList<Genre> items) {
        this.mContext = context;
        this.genres = items;
    }

    public HandleGenreChecks getHandleGenreChecks() {
        return handleGenreChecks;
    }

    public void setHandleGenreChecks(HandleGenreChecks handleGenreChecks) {
        this.handleGenreChecks = handleGenreChecks;
    }

    /**
     * Replaces the list without notifying the RecyclerView. The caller must refresh the adapter.
     */
    public void setGenres(ArrayList<Genre> items) {
        this.genres = items;
    }

    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_item, null);
        return new MyVH(view);
    }

    @Override
    public void onBindViewHolder(MyVH holder, int position) {
        final Genre genre = genres.get(position);
        holder.text.setText(genre.getName());
        // The icon is chosen from the model on every bind, so a recycled row never keeps the
        // previous genre's check state.
        if (genre.isSelected()) {
            holder.check.setImageResource(R.drawable.check_selected);
        } else {
            holder.check.setImageResource(R.drawable.check);
        }
    }


    @Override
    public int getItemCount() {
        return genres.size();
    }

    public class MyVH extends RecyclerView.ViewHolder {
        ImageView check;
        TextView text;

        public MyVH(View convertView) {
            super(convertView);
            this.check = (ImageView) convertView.findViewById(R.id.check);
            this.text = (TextView) convertView.findViewById(R.id.text);
            // Every holder reloads the font into the shared adapter field. The last holder created
            // leaves its Typeface there.
            font = Typer.set(mContext).getFont("Roboto-Regular.ttf");
            text.setTypeface(font);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Ignores taps on a row whose position is not yet or no longer known, such as
                    // during a pending layout after a removal.
                    if (pos == RecyclerView.NO_POSITION) return;
                    final Genre genre = genres.get(pos);
                    if (genre.isSelected()) {
                        genre.setSelected(false);
                    } else {
                        genre.setSelected(true);
                    }
                    genres.set(pos, genre);
                    if(handleGenreChecks != null){
                        // Only the id is passed, not the new state, so the listener has to read
                        // isSelected or count toggles itself.
                        handleGenreChecks.onGenreChecked(genre.getId());
                    }
                    // Rebinding this row runs onBindViewHolder, which swaps the check drawable to
                    // match the flipped flag.
                    notifyItemChanged(pos);

                }
            });
        }
    }

    public interface HandleGenreChecks {
        void onGenreChecked(int id);
    }

}

/*
 * Shows the legend list. Each cursor row becomes one item with a caption from column 1 and a
 * colour strip chosen by the key in column 3, using the same legenda_cor1 to legenda_cor6 keys and
 * colours as the standings rows. The adapter starts without a cursor and gets rows when the
 * fragment swaps one in. onCreateViewHolder builds the SubtitleViewHolder that bindViewHolder
 * casts back, so the two must keep using the same holder type.
 */
package br.com.dortedor.PlacarFI.scoreboard;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.viewhelpers.CursorRecyclerAdapter;

public class SubtitleAdapter extends CursorRecyclerAdapter {
    private final Context context;

    public SubtitleAdapter(Context context) {
        // Starts with a null cursor; rows appear only after the fragment calls swapCursor with
        // loaded data.
        super(context, null);

        this.context = context;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {

        final SubtitleViewHolder vh = (SubtitleViewHolder) holder;
        // Column 3 is the legend key. A null value would make the isEmpty check below throw, since
        // this method has no exception handling.
        final String value = cursor.getString(3);

        vh.titleView.setText(cursor.getString(1));

        // An empty key gets the default strip colour.
        if (value.isEmpty() && value.equals("")) {
            // Chooses between ContextCompat.getColor and Resources.getColor by SDK level; either
            // way the same colour resource is read.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                vh.legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_padrao));
            }else{
                vh.legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_padrao));
            }
        } else {
            // Keys legenda_cor1 to legenda_cor6 map to colours legenda_1 to legenda_6. Unlike the
            // standings rows, no text colour is changed here.
            switch (value) {
                case "legenda_cor1": {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        vh.legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_1));
                    } else {
                        vh.legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_1));
                    }
                    break;
                }

                case "legenda_cor2": {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        vh.legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_2));
                    } else {
                        vh.legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_2));
                    }
                    break;
                }

                case "legenda_cor3": {
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                        vh.legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_3));
                    } else {
                        vh.legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_3));
                    }
                    break;
                }

                case "legenda_cor4": {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        vh.legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_4));
                    } else {
                        vh.legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_4));
                    }
                    break;
                }

                case "legenda_cor5": {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        vh.legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_5));
                    } else {
                        vh.legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_5));
                    }
                    break;
                }

                case "legenda_cor6": {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        vh.legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_6));
                    } else {
                        vh.legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_6));
                    }
                    break;
                }
                // Any other non-empty key gets the same default colour as an empty key.
                default: {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    vh.legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_padrao));
                    } else {
                        vh.legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_padrao));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context stored at construction. attachToRoot is false because the
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.subtitle_item, parent, false);

        SubtitleViewHolder vh = new SubtitleViewHolder(view);
        // Stores the holder on its view, so code holding only the view can reach the holder
        // through getTag.
        view.setTag(vh);

        return vh;
    }

    /**
     * Looks up the caption and colour strip once per holder, so binding only sets text and
     * background.
     */
    static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final LinearLayout legendView;

        public SubtitleViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.subtitle_scoreboard_name);
            legendView = v.findViewById(R.id.subtitle_scoreboard_class);
        }
    }
}

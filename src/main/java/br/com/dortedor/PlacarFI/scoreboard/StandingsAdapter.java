/*
 * Binds the standings cursor into a RecyclerView of group headers and team rows, with
 * SectionedCursorAdapter deciding from the Section list which position is which. For each team
 * row, bindItemView reads the position, legend key and stat columns by fixed index, colours the
 * side strip from the key, and shows the values as text. The two create methods inflate the header
 * and row layouts into the matching view holders, and the bind methods cast them back, so each
 * create method and its bind method must keep using the same holder type.
 */
package br.com.dortedor.PlacarFI.scoreboard;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.viewhelpers.SectionedCursorAdapter;

import java.util.List;

public class StandingsAdapter extends SectionedCursorAdapter<RecyclerView.ViewHolder> {
    private final String TAG = StandingsAdapter.class.getSimpleName();
    /**
     * Used to resolve colour resources while binding rows.
     */
    private final Context context;

    public StandingsAdapter(Context context, List<Section> sections) {
        super(context, sections);

        this.context = context;
    }

    @Override
    public void bindSectionHeader(RecyclerView.ViewHolder holder, String section) {
        ((GroupViewHolder) holder).setGroupName(section);
    }

    @Override
    public void bindItemView(RecyclerView.ViewHolder vh, Cursor cursor) {
        try {
            if (cursor != null) {
                    // With recycling turned off, each holder is bound to only one row. Colours set
                    // for one row therefore cannot carry over to another row; this matters because
                    // the empty-key branch below sets no text colour.
                    vh.setIsRecyclable(false);
                    // Column 7 is the legend key that selects the strip colour below. A null value
                    // here would throw at isEmpty, and that exception is not caught by the
                    // CursorIndexOutOfBoundsException handler.
                    String classification = cursor.getString(7);// Classificação
                    // The stored position is zero-based and is shown one-based: a stored "0" is
                    // displayed as "1". Text that is not a number makes parseInt throw
                    // NumberFormatException, which is not caught here.
                    Integer classificationNumber = Integer.parseInt(cursor.getString(1)) + 1;// Posição

                    ((StandingsViewHolder) vh).positionView.setText(classificationNumber.toString());

                    // An empty key gets the default strip colour, and the position text keeps the
                    // colour it already has.
                    if (classification.isEmpty() && classification.equals("")) {
                        // On API 21 and later the colour is read through ContextCompat.getColor,
                        // otherwise through Resources.getColor; both read the same colour
                        // resource.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            ((StandingsViewHolder) vh).legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_padrao));
                        } else {
                            ((StandingsViewHolder) vh).legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_padrao));
                        }
                    } else {
                        // Keys legenda_cor1 to legenda_cor6 map to colours legenda_1 to legenda_6,
                        // each with white position text. Any other non-empty key goes to the
                        // default case.
                        switch (classification) {
                            case "legenda_cor1": {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_1));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(ContextCompat.getColor(context, R.color.white));
                                } else {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_1));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(context.getResources().getColor(R.color.white));
                                }
                                break;
                            }

                            case "legenda_cor2": {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_2));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(ContextCompat.getColor(context, R.color.white));
                                } else {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_2));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(context.getResources().getColor(R.color.white));
                                }
                                break;
                            }

                            case "legenda_cor3": {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_3));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(ContextCompat.getColor(context, R.color.white));
                                } else {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_3));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(context.getResources().getColor(R.color.white));
                                }
                                break;
                            }

                            case "legenda_cor4": {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_4));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(ContextCompat.getColor(context, R.color.white));
                                } else {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_4));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(context.getResources().getColor(R.color.white));
                                }
                                break;
                            }

                            case "legenda_cor5": {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_5));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(ContextCompat.getColor(context, R.color.white));
                                } else {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_5));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(context.getResources().getColor(R.color.white));
                                }
                                break;
                            }

                            case "legenda_cor6": {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_6));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(ContextCompat.getColor(context, R.color.white));
                                } else {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_6));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(context.getResources().getColor(R.color.white));
                                }
                                break;
                            }
                            // An unknown key gets the default strip colour but white position
                            // text. The empty-key branch above gives the same strip colour but
                            // leaves the text colour unchanged.
                            default: {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(ContextCompat.getColor(context, R.color.legenda_padrao));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(context.getResources().getColor(R.color.white));
                                } else {
                                    ((StandingsViewHolder) vh).legendView.setBackgroundColor(context.getResources().getColor(R.color.legenda_padrao));
                                    ((StandingsViewHolder) vh).positionView.setTextColor(context.getResources().getColor(R.color.white));
                                }
                                break;
                            }
                        }
                    }
                    ((StandingsViewHolder) vh).clubView.setText(cursor.getString(2));//Clube
                    ((StandingsViewHolder) vh).pointsView.setText(cursor.getString(3));//Pontos
                    ((StandingsViewHolder) vh).playedView.setText(cursor.getString(4));//Jogos
                    ((StandingsViewHolder) vh).winsView.setText(cursor.getString(6));//Vitorias
                    ((StandingsViewHolder) vh).goalDifferenceView.setText(cursor.getString(5));//SG
                }
        } catch (CursorIndexOutOfBoundsException e) {
            // A read outside the cursor's rows is logged at debug level and skipped, so any views
            // not yet set keep their inflated values.
            android.util.Log.d(TAG,"ERRO "+ e.getMessage());
        }
    }

    @Override
    public RecyclerView.ViewHolder createSectionViewHolder(ViewGroup parent) {
        // The view is inflated with attachToRoot false because the RecyclerView attaches item
        // views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_championship, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scoreboard_item, parent, false);
        return new StandingsViewHolder(view);
    }

    /**
     * Looks up the row's views once per holder, so binding only needs to set text and colours.
     */
    static class StandingsViewHolder extends RecyclerView.ViewHolder {
            final TextView positionView;
            final TextView clubView;
            final TextView pointsView;
            final TextView playedView;
            final TextView winsView;
            final TextView goalDifferenceView;
            /**
             * Colour strip whose background shows the row's legend colour.
             */
            final LinearLayout legendView;

            public StandingsViewHolder(View v) {
                super(v);
                positionView = v.findViewById(R.id.p);
                clubView = v.findViewById(R.id.clube);
                pointsView = v.findViewById(R.id.pg);
                playedView = v.findViewById(R.id.jg);
                winsView = v.findViewById(R.id.vi);
                goalDifferenceView = v.findViewById(R.id.sg);
                legendView = v.findViewById(R.id.corLegenda);
            }
    }

    /**
     * Header holder whose single label shows the group name.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
            final TextView groupLabel;

            public GroupViewHolder(View v) {
                super(v);
                groupLabel = v.findViewById(R.id.grupo);
            }

            public void setGroupName(String name) {
                groupLabel.setText(name);
            }
    }
}

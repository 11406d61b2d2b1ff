/*
 * Shows each game in a RecyclerView row: the home and away team names, the start time, and the two
 * crests, which Glide loads. onCreateViewHolder inflates a row and wraps it in a GameViewHolder,
 * which looks up the row's views once. onBindViewHolder then fills those views from the game at
 * that position. A tap on a row is passed to the ItemClickListener given to the constructor,
 * together with the row's layout position.
 */
package br.com.dortedor.PlacarFI.radio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dortedor.PlacarFI.R;
import br.com.dortedor.PlacarFI.model.RadioTable;

import com.bumptech.glide.Glide;

import java.util.List;

class GamesAdapter extends RecyclerView.Adapter {
    public final String tag = GamesAdapter.class.getSimpleName();
    /**
     * Static, so every holder's click goes to the listener given to the most recently constructed
     * adapter.
     */
    private static ItemClickListener listener;
    private Context context;
    private List<RadioTable> games;

    GamesAdapter(Context context, List<RadioTable> games, ItemClickListener listener) {
        this.context = context;
        GamesAdapter.listener = listener;
        this.games = games;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.games_radio_item, parent, false);

        return new GamesAdapter.GameViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GamesAdapter.GameViewHolder viewHolder = (GamesAdapter.GameViewHolder) holder;
        // The position indexes the list reference stored by the constructor, not a copy, so what
        // the caller adds to or removes from that list appears after a rebind.
        RadioTable game = games.get(position);

        viewHolder.homeName.setText(game.getHomeTeam());
        viewHolder.visitorName.setText(game.getAwayTeam());
        viewHolder.startTime.setText(game.getTime());

        // Each crest is fetched by putting the game's shield value into a fixed image path; Glide
        // loads it asynchronously into the row's ImageView.
        Glide.with(context).load("http://www.crests.example/Escudo/" + game.getHomeShield() + "/60x0")
                .into(viewHolder.homeCrest);
        Glide.with(context).load("http://www.crests.example/Escudo/" + game.getAwayShield() + "/60x0")
                .into(viewHolder.visitorCrest);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView homeName;
        TextView visitorName;
        TextView startTime;
        ImageView homeCrest;
        ImageView visitorCrest;

        GameViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            homeName = itemView.findViewById(R.id.jogo_mandante);
            visitorName = itemView.findViewById(R.id.jogo_visitante);
            startTime = itemView.findViewById(R.id.jogo_inicio);
            homeCrest = itemView.findViewById(R.id.jogo_escudo_mandante);
            visitorCrest = itemView.findViewById(R.id.jogo_escudo_visitante);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition is the row's current position in the list, which the listener uses
            // to index its own copy of the games list.
            GamesAdapter.listener.onItemClick(view, getLayoutPosition());
        }
    }
}

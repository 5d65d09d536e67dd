package com.renlavel.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;

/**
 * The example game: the host's part. It builds a client as a game does and connects (the library then opens its
 * login screen); on onConnected it shows and prints the signed-in player and the game.
 */
public class ExampleGameActivity extends Activity implements RenlavelClient.ConnectionCallbacks,
        RenlavelClient.OnConnectionFailedListener {

    RenlavelClient client;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);
        client = new RenlavelClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
        client.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Player player = Games.Players.getCurrentPlayer(client);
        Game game = Games.GamesMetadata.getCurrentGame(client);
        show("Signed in: " + player.getDisplayName() + " <" + player.getEmailid() + ">, player id " + player.getPlayerId()
                + "\nGame: " + game.getDisplayName() + " (" + game.getApplicationId() + ", " + game.getPrimaryCategory() + ")");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        show("Connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        show("Sign-in failed");
    }

    private void show(String text) {
        status.setText(text);
        System.out.println(text);
    }
}

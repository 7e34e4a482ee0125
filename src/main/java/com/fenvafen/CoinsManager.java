package com.fenvafen;

import android.content.Context;

import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.instaapi.TinyDB;

/**
 * Holds the user's coin balance. The count is kept in TinyDB, so it survives restarts and is
 * wiped with the rest of the user's data on log-out; the backend's answer overwrites it.
 */
public class CoinsManager {

    /**
     * Told about every new balance set through setCoins.
     */
    public interface CoinsChangeListener {
        void coinsCountChanged(int coins);
    }

    private static final String KEY_COINS = "userCoins";

    private static CoinsManager instance;

    private Context context;
    private CoinsChangeListener listener;

    private CoinsManager(Context context) {
        this.context = context;
    }

    /**
     * The one instance; each call takes the application context of the given context.
     */
    public static synchronized CoinsManager getInstance(Context context) {
        if (instance == null) {
            instance = new CoinsManager(context.getApplicationContext());
        } else {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public int getCoins() {
        return new TinyDB(context).getInt(KEY_COINS);
    }

    /**
     * Stores the balance, then tells the listener.
     */
    public void setCoins(int coins) {
        new TinyDB(context).putInt(KEY_COINS, coins);
        if (listener != null) {
            listener.coinsCountChanged(coins);
        }
    }

    /**
     * Coins are unlimited in the pro version: no row costs a coin and no balance is shown.
     */
    public boolean unlim() {
        return SettingsManager.sharedManager(context).isProVersion();
    }

    /**
     * Only one listener is kept; a new one replaces the old.
     */
    public void setListener(CoinsChangeListener listener) {
        this.listener = listener;
    }
}

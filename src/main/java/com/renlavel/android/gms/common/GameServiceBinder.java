package com.renlavel.android.gms.common;

import android.app.Service;
import android.os.Binder;

/**
 * The binder VGamesService returns to a bound client, through which the client reaches the service.
 */
public abstract class GameServiceBinder extends Binder {
    public abstract Service getService();
}

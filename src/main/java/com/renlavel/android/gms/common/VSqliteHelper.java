/*
 * Keeps a local SQLite cache of game-service data and queues of work still to be sent. It holds
 * game, player, achievement, leaderboard, snapshot, match-version, friends and version rows, plus
 * pending transactions, pending achievements and pending leaderboard scores. Every column is TEXT.
 * Writers turn numbers and booleans into strings. Readers parse them back by column position and
 * wrap the rows in entity buffers, so column order in the CREATE statements is a contract with the
 * read methods. Most methods hold the helper's monitor, so calls through one instance run one at a
 * time. The pending queues are filled by the record methods, read by the getpending methods and
 * emptied by the deleterecordfrom methods.
 */
package com.renlavel.android.gms.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.GameBuffer;
import com.renlavel.android.gms.games.GameEntity;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.PlayerEntity;
import com.renlavel.android.gms.games.achievement.Achievement;
import com.renlavel.android.gms.games.achievement.AchievementBuffer;
import com.renlavel.android.gms.games.achievement.AchievementEntity;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardEntity;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScore;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreEntity;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatchEntity;
import com.renlavel.android.gms.games.snapshot.Snapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * As a SQLiteOpenHelper, it opens the database file lazily on the first getReadableDatabase or
 * getWritableDatabase call. The helper runs onCreate for a new file and onUpgrade when the stored
 * version is lower than DATABASE_VERSION.
 */
public class VSqliteHelper extends SQLiteOpenHelper {

    /**
     * File name the helper opens in the app's database directory; every table in this class lives
     * in this one file.
     */
    private static final String DATABASE_NAME = "vgs.db";

    // Version
    private static final int DATABASE_VERSION = 2;

    /**
     * Passes a null cursor factory, so default cursors are used. Nothing is opened here, so
     * constructing the helper never touches the disk.
     */
    public VSqliteHelper( Context context) {
        super( context, DATABASE_NAME, null, DATABASE_VERSION );

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only the step from version 1 to version 2 is handled. A fresh install at version 2 gets
        // gameshareurl directly from onCreate, and any other version pair leaves the schema
        // unchanged.
        if(oldVersion==1 && newVersion==2){

            //pop up an ALTER TABLE statement
            String ALTER_TBL = "ALTER TABLE game ADD COLUMN gameshareurl TEXT";
            // ADD COLUMN appends the column last. gameshareurl therefore lands at index 18 on
            // upgraded files too, which is the position getGameDetails reads it from.
            db.execSQL(ALTER_TBL);
        }
    }

    /**
     * Runs once, when the database file is first created. Every statement uses IF NOT EXISTS, so
     * running it on a file that already has some of these tables only adds the missing ones.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

        // Script to create table.
        String createFriendsTable = "CREATE TABLE if not exists achievments (achievementId TEXT PRIMARY KEY NOT NULL,achtype TEXT,achName TEXT, achDescription TEXT," +
                "unlockimgurl TEXT,revealimgurl TEXT,totalSteps TEXT, playerId TEXT,achState TEXT,currentSteps TEXT,timestamp TEXT, xpValue TEXT)";
        // Column order here (achievementId at 0 through xpValue at 11) is what getAllAchievements
        // reads by index. The primary key lets insertAllAchievements replace a row rather than
        // duplicate it.
        db.execSQL( createFriendsTable );

        String

                createOffLineTable = "CREATE TABLE if not exists pendingTrans ( pendingID TEXT , requestType TEXT, pendingValue TEXT,date TEXT, timestamp TEXT)";

        // pendingTrans has no unique key. A replace into it therefore behaves as a plain insert,
        // and each insertKey call adds a row. getAllPendingTransactions reads its columns by
        // position 0 to 4.
        db.execSQL( createOffLineTable );

        String createLeaderboards = "CREATE TABLE if not exists leaderboards ( leaderboardId TEXT PRIMARY KEY NOT NULL, leaderboardCollectionType TEXT, leadetboardTimespanType TEXT," +
                "leaderboardName TEXT, leaderboardIcon TEXT, scoreOrder TEXT )";

        // Columns 1 and 2 hold JSON object text built by insertAllLeaderboards. getAllLeaderboards
        // passes that text on unchanged.
        db.execSQL( createLeaderboards );

        String createPlayerDetails = "CREATE TABLE if not exists player ( playerId TEXT PRIMARY KEY NOT NULL, versioncode TEXT, playerName TEXT, playerIcon TEXT, hiresimgUrl TEXT," +
                "lastplatedts TEXT, bannerimgland TEXT, bannerimgport TEXT , userloginid TEXT,emailid TEXT,phone TEXT,location TEXT)";
        // Twelve columns keyed by playerId. insertPlayerDetails binds them in this order, and
        // getPlayerDetails reads them back by the same indexes.
        db.execSQL( createPlayerDetails );

        String createGameDetails = "CREATE TABLE if not exists game ( gameId TEXT PRIMARY KEY NOT NULL, versioncode TEXT, gameName TEXT, primaryCat TEXT, secondaryCat TEXT," +
                " desc TEXT, devName TEXT, gameIcon TEXT,hiresUrl TEXT, featuredimgUrl TEXT, achevCount TEXT, leadeboardCount TEXT, isRealtime TEXT," +
                " isTurnbased TEXT, isSnapshot TEXT, isgamepadSupport TEXT, themecol TEXT ,connectedPlayer TEXT ,gameshareurl TEXT)";
        // Nineteen columns, 0 to 18. insertGameDetails binds and both getGameDetails overloads
        // read positionally, so adding a column means updating all three and onUpgrade.
        db.execSQL( createGameDetails );

        String createVersions = "CREATE TABLE if not exists versions ( gameId TEXT PRIMARY KEY NOT NULL, leaderboardsver TEXT, achievementsversion TEXT, gamesversion TEXT)";
        // One row per gameId. updateVersions updates this row or falls back to insertversions when
        // none exists.
        db.execSQL( createVersions );

        String creatependingAchievements = "CREATE TABLE if not exists pendingachievements ( achievementId TEXT PRIMARY KEY NOT NULL, stepvalue TEXT, timestamp TEXT , achtype " +
                "TEXT ,achstate TEXT)";
        // The primary key on achievementId keeps at most one queued row per achievement.
        // recordpendingAchievement relies on this for both its replace path and its step-adding
        // path.
        db.execSQL( creatependingAchievements );

        String creatependingscores = "CREATE TABLE if not exists pendingleaderboards ( leaderboardId TEXT NOT NULL , score TEXT , variant TEXT ,date TEXT , timestamp TEXT )";
        // No key constraint here. recordpendingLeaderboards keeps one row per leaderboardId by
        // looking the id up before it decides to update or insert.
        db.execSQL( creatependingscores );

        String createrecordedScores = "CREATE TABLE if not exists scores ( leaderboardId TEXT NOT NULL , score TEXT , variant TEXT ,date TEXT )";
        // Like pendingleaderboards, uniqueness per leaderboardId depends on recordScores querying
        // before it inserts.
        db.execSQL( createrecordedScores );

        String createSnapshots = "CREATE TABLE if not exists snapshots ( snapshotId TEXT NOT NULL , snapshotName TEXT ,snapshotImage TEXT, snapshotLastModifyTs TEXT ,playedTime TEXT,snapshotContent TEXT,status TEXT )";
        // No key constraint. recordSnapshotsData finds rows by snapshotName, not by snapshotId.
        db.execSQL( createSnapshots );

        String matchversions = "CREATE TABLE if not exists matchversions ( matchId TEXT PRIMARY KEY NOT NULL, version TEXT)";
        // One version per matchId. insertMatchVersions replaces the row and getMatchVersion scans
        // for it.
        db.execSQL( matchversions );

        String createConnectedPlayers = "CREATE TABLE if not exists friends ( playerId TEXT PRIMARY KEY NOT NULL, friendsIds TEXT)";
        // friendsIds holds whatever string inserFriends is given, one row per player.
        db.execSQL( createConnectedPlayers );

        String createTournamentScores = "CREATE TABLE if not exists tournamentscores ( tournamentId TEXT NOT NULL , score TEXT , variant TEXT ,date TEXT )";
        // Same shape as scores, keyed in practice by tournamentId through the lookup in
        // recordTournamentScores.
        db.execSQL( createTournamentScores );

    }

    /**
     * Stores the friends string for a player and replaces any earlier value through the primary
     * key. An empty playerId or an empty string skips the write. A null argument throws inside the
     * try, where the exception is only printed.
     */
    public synchronized void inserFriends(String playerId , String friendsjsonobj){

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            if (!playerId.equalsIgnoreCase("") && !friendsjsonobj.equalsIgnoreCase("")) {
                SQLiteStatement stmt = db.compileStatement("Insert or Replace into friends (playerId , friendsIds) values(?,?)");
                stmt.bindString( 1, playerId );
                stmt.bindString( 2, friendsjsonobj );
                stmt.execute();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            // The success flag is set in finally, so the transaction commits whether or not the
            // statement ran. If an exception occurred, nothing was written, and the commit is
            // empty.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Returns column 1 (friendsIds) of the player's row, or "" when no row exists or the query
     * throws. The do/while keeps the last row, and the primary key allows at most one.
     */
    public String getFriends(String playerId) {

        String JsonArray = "";

        // Locks the same monitor as the synchronized methods, so this read cannot interleave with
        // inserFriends on the same helper.
        synchronized (VSqliteHelper.this) {


            try {

                SQLiteDatabase db = this.getReadableDatabase();
                String selectQuery = "SELECT * FROM friends where playerId = ?";

                Cursor c = db.rawQuery(selectQuery, new String[]{playerId});
                if (c.moveToFirst()) {
                    do {

                        JsonArray = c.getString(1);


                    } while (c.moveToNext());
                }
                c.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return JsonArray;
        }
    }

    /**
     * <h2>isTableExits</h2>
     * <p>
     * <ul>
     * method to check database table exists or not logic.
     * <li> check reopen param if it is true, initialize SQLiteDatabase object to readable db
     * <li> get readable database by calling getReadableDatabase, otherwise via passed argument
     * <li> query to get distinct tbl_name from sqlite_master table where <b>tbl_name</b> column is equal to <b>table</b>
     * <li> if cursor is not <b>null</b> get length of cursor if greater than zero return true otherwise false
     * </ul>
     * </p>
     *
     * @param db    . SQLiteDatabase
     * @param table - table name
     * @return true - table exists, otherwise false
     */
    public boolean isTableExists(SQLiteDatabase db, String table, boolean reopen) {

        // With reopen set, the passed handle is replaced when it is null or closed. Without
        // reopen, db must already be a non-null open handle, or rawQuery throws.
        if (reopen) {
            if (db == null || !db.isOpen()) {
                db = this.getReadableDatabase();
            }

            // A handle that is not read-only is closed and swapped for a fresh getReadableDatabase
            // result before querying.
            if (!db.isReadOnly()) {
                db.close();
                db = this.getReadableDatabase();
            }
        }

        // sqlite_master has one row per schema object, so any match means the table exists.
        // String.valueOf turns a null table name into the text "null", which then simply finds no
        // table.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(table)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }


    /**
     * Queues a pending transaction built from the map keys "ID", "requestType" and the lowercase
     * "pendingvalue". Absent keys store NULL. Returns the new row id, or -1 when the insert fails.
     */
    public synchronized long insertKey(HashMap<String,String> newKey){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("pendingID",newKey.get("ID"));
        cv.put("requestType",newKey.get("requestType"));
        cv.put("pendingValue",newKey.get("pendingvalue"));

        // The millisecond time is stored as text. getAllPendingTransactions orders by this column
        // as text, which matches numeric order as long as every value has the same number of
        // digits.
        cv.put("timestamp", "" + System.currentTimeMillis());
        cv.put("date",VGameUtils.getDateCurrentTimeZone((System.currentTimeMillis())));

        long status = db.replace("pendingTrans",null,cv);
        // Closes the helper's shared handle. The next getReadableDatabase or getWritableDatabase
        // call, here or in any other method, opens it again.
        db.close();
        return status;
    }

/**
 * Mirrors one snapshot into the snapshots table by unique name. For "open", compared
 * case-insensitively, it updates an existing row or inserts a new one. For the exact strings
 * "commit", "delete" and "conflit", it only updates an existing row and does nothing otherwise.
 * Any other status writes nothing, though the empty transaction still commits.
 */
public synchronized void recordSnapshotsData( Snapshot metadata, String status){
    SQLiteDatabase db = null;
    try {
        db = this.getWritableDatabase();
        db.beginTransaction();
        // The statement is compiled before the branch but is bound and run only on the open path
        // when no row with this name exists.
        SQLiteStatement stmt = db.compileStatement( "Insert or Replace into snapshots( snapshotId,snapshotName," +
                "snapshotImage,snapshotLastModifyTs,playedTime,snapshotContent,status) values(?,?,?,?,?,?,?)" );
        String snapshotName = metadata.getMetadata().getUniqueName();
        if (status.equalsIgnoreCase("open")) {
            Cursor c = db.rawQuery( "SELECT snapshotName FROM snapshots where snapshotName=?", new String[]{snapshotName} );
            // moveToFirst returning true means a row with this snapshotName already exists, so the
            // update path runs instead of an insert.
            if (c != null && c.moveToFirst()) {
                if (c.moveToFirst()) {
                    String name = c.getString( 0 );
                    if (name != null && !name.equals( "" ) && name.equalsIgnoreCase( snapshotName )) {
                        ContentValues cv = new ContentValues();
                        cv.put( "snapshotId", metadata.getMetadata().getSnapshotId() );
                        cv.put( "snapshotName", metadata.getMetadata().getUniqueName() );
                        cv.put( "snapshotImage", "" + metadata.getMetadata().getCoverImageUri() );
                        cv.put( "snapshotLastModifyTs", metadata.getMetadata().getLastModifiedTimestamp() );
                        cv.put( "playedTime", metadata.getMetadata().getPlayedTime() );
                        cv.put( "snapshotContent", metadata.getSnapshotContents().readFully().toString() );
                        cv.put( "status", status );
                        // The row is matched by name. The stored snapshotId is overwritten with
                        // the metadata's current id, so the id can change while the name stays
                        // fixed.
                        db.update( "snapshots", cv, "snapshotName = ?", new String[]{snapshotName} );
                    }
                }
            } else {
                // bindString throws IllegalArgumentException on null. Fields prefixed with ""
                // become the text "null" instead, but a null id or unique name here throws. The
                // catch then skips setTransactionSuccessful, and the transaction rolls back.
                stmt.bindString( 1, metadata.getMetadata().getSnapshotId() );
                stmt.bindString( 2, metadata.getMetadata().getUniqueName() );
                stmt.bindString( 3, "" + metadata.getMetadata().getCoverImageUri() );
                stmt.bindString( 4, "" + metadata.getMetadata().getLastModifiedTimestamp() );
                stmt.bindString( 5, "" + metadata.getMetadata().getPlayedTime() );
                stmt.bindString( 6, "" + metadata.getSnapshotContents().readFully().toString() );
                stmt.bindString( 7, "" + status );
                stmt.execute();
            }

        }else if(status.equals("commit") || status.equals("delete") || status.equals("conflit")) {
            Cursor c = db.rawQuery( "SELECT snapshotName FROM snapshots where snapshotName=?", new String[]{snapshotName} );
            if (c != null) {
                if (c.moveToFirst()) {
                    String name = c.getString( 0 );
                    if (name != null && !name.equals( "" ) && name.equalsIgnoreCase( snapshotName )) {
                        ContentValues cv = new ContentValues();
                        cv.put( "snapshotId", metadata.getMetadata().getSnapshotId() );
                        cv.put( "snapshotName", metadata.getMetadata().getUniqueName() );
                        cv.put( "snapshotImage", "" + metadata.getMetadata().getCoverImageUri() );
                        cv.put( "snapshotLastModifyTs", metadata.getMetadata().getLastModifiedTimestamp() );
                        cv.put( "playedTime", metadata.getMetadata().getPlayedTime() );
                        cv.put( "snapshotContent", metadata.getSnapshotContents().readFully().toString() );
                        cv.put( "status", status );
                        db.update( "snapshots", cv, "snapshotName = ?", new String[]{snapshotName} );
                    }
                }
            }
        }
        // Reached only when no step threw. The finally block ends the transaction, and without
        // this flag it rolls back.
        db.setTransactionSuccessful();
    }
    catch (Exception e){
        e.printStackTrace();
    }
    finally {
        if (db != null && db.inTransaction()) {
            db.endTransaction();
        }
    }

}

/**
 * Keeps one best-score row per tournamentId and returns true only when the stored score was raised
 * by this call. A first score for a tournament is inserted and returns false. Dates are compared
 * at minute precision after parsing. A different minute always stores the new date and stores the
 * score only if it is higher. The same minute stores the score only if it is higher.
 */
public synchronized boolean recordTournamentScores(HashMap<String,String> obj) {
        long existingScore;
        boolean pushScore = false;
        SQLiteDatabase db = null;
        try {
            String tournamentId = obj.get( "tournamentId" );
            // A null or non-numeric "score" throws NumberFormatException before the database
            // opens. The outer catch then returns false, and nothing is written.
            long score = Long.parseLong( obj.get( "score" ) );
            String variant = obj.get( "variant" );
            String date = obj.get( "date" );
            db = this.getWritableDatabase();
            db.beginTransaction();
            Cursor c = db.rawQuery( "SELECT score,date FROM tournamentscores where tournamentId=?", new String[]{tournamentId} );
            if (c != null) {
                if (!c.moveToFirst()) {
                    SQLiteStatement stmt = db.compileStatement( "Insert or Replace into tournamentscores(tournamentId,score,variant,date) values(?,?,?,?)" );
                    stmt.bindString( 1, tournamentId );
                    stmt.bindString( 2, "" + score );
                    stmt.bindString( 3, variant );
                    stmt.bindString( 4, date );
                    stmt.execute();
                } else {
                    existingScore = Long.parseLong( c.getString( 0 ) );
                    String existingDate = c.getString( 1 );
                    // The pattern has no seconds and uses a 1 to 12 hour field with no am/pm
                    // marker. Two date strings are equal here when they parse to the same minute,
                    // even if written differently, as with a time part of 3:07 against 3:7.
                    SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd h:m" );
                    ContentValues cv = new ContentValues();
                    if (obj != null && obj.size() > 0) {
                        if (!(formatter.parse( existingDate ).equals( formatter.parse( date ) ))) {
                            // Worked case with a different minute. A stored 120 with a new 150
                            // writes score 150 and the new date and returns true. A new 100 writes
                            // only the date and returns false.
                            if (score > existingScore) {
                                cv.put( "score", obj.get( "score" ) );
                                cv.put( "date", obj.get( "date" ) );
                                pushScore = true;
                            } else {
                                pushScore = false;
                                cv.put( "date", obj.get( "date" ) );

                            }
                        } else if (formatter.parse( existingDate ).equals( formatter.parse( date ) )) {
                            if (score > existingScore) {
                                cv.put( "score", obj.get( "score" ) );
                                pushScore = true;
                            }
                        }
                        try {
                            // When the same-minute branch found no higher score, cv is empty and
                            // no update is issued.
                            if (cv.size() > 0) {
                                db.update( "tournamentscores", cv, "tournamentId = ?", new String[]{obj.get( "tournamentId" )} );

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Ending without the success flag rolls back the transaction. The
                            // pushScore computed above is still returned to the caller.
                            db.endTransaction();
                            return pushScore;
                        }

                    }
                }
            }


            if (c == null) {
                SQLiteStatement stmt = db.compileStatement( "Insert or Replace into tournamentscores(tournamentId,score,variant,date) values(?,?,?,?)" );
                stmt.bindString( 1, tournamentId );
                stmt.bindString( 2, "" + score );
                stmt.bindString( 3, variant );
                stmt.bindString( 4, date );
                stmt.execute();

            }
            try {
                // Commits the insert or the update. A failure here is only printed, and pushScore
                // is returned as computed.
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return pushScore;
    }
/**
 * Applies the same best-score rules as recordTournamentScores to the scores table, keyed by
 * leaderboardId. With a stored 500 and a new 650 in a different minute, both score and date are
 * written and the method returns true. A first score for a leaderboard is inserted and returns
 * false.
 */
public synchronized boolean recordScores(HashMap<String,String> obj) {
        long existingScore;
        boolean pushScore = false;
        SQLiteDatabase db = null;
        try {
            String leaderboardId = obj.get( "leaderboardId" );
            long score = Long.parseLong( obj.get( "score" ) );
            String variant = obj.get( "variant" );
            String date = obj.get( "date" );
            db = this.getWritableDatabase();
            db.beginTransaction();
            Cursor c = db.rawQuery( "SELECT score,date FROM scores where leaderboardId=?", new String[]{leaderboardId} );
            if (c != null) {
                if (!c.moveToFirst()) {
                    SQLiteStatement stmt = db.compileStatement( "Insert or Replace into scores(leaderboardId,score,variant,date) values(?,?,?,?)" );
                    stmt.bindString( 1, leaderboardId );
                    stmt.bindString( 2, "" + score );
                    stmt.bindString( 3, variant );
                    stmt.bindString( 4, date );
                    stmt.execute();
                } else {
                    existingScore = Long.parseLong( c.getString( 0 ) );
                    String existingDate = c.getString( 1 );
                    // Minute-precision comparison, so a second score within the same minute can
                    // only raise the stored score and never moves the date.
                    SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd h:m" );
                    ContentValues cv = new ContentValues();
                    if (obj != null && obj.size() > 0) {
                        if (!(formatter.parse( existingDate ).equals( formatter.parse( date ) ))) {
                            if (score > existingScore) {
                                cv.put( "score", obj.get( "score" ) );
                                cv.put( "date", obj.get( "date" ) );
                                pushScore = true;
                            } else {
                                pushScore = false;
                                cv.put( "date", obj.get( "date" ) );

                            }
                        } else if (formatter.parse( existingDate ).equals( formatter.parse( date ) )) {
                            if (score > existingScore) {
                                cv.put( "score", obj.get( "score" ) );
                                pushScore = true;
                            }
                        }
                        try {
                            if (cv.size() > 0) {
                                db.update( "scores", cv, "leaderboardId = ?", new String[]{obj.get( "leaderboardId" )} );

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Ending without the success flag rolls back. The caller still
                            // receives the pushScore value computed before the failed update.
                            db.endTransaction();
                            return pushScore;
                        }

                    }
                }
            }


            if (c == null) {
                SQLiteStatement stmt = db.compileStatement( "Insert or Replace into scores(leaderboardId,score,variant,date) values(?,?,?,?)" );
                stmt.bindString( 1, leaderboardId );
                stmt.bindString( 2, "" + score );
                stmt.bindString( 3, variant );
                stmt.bindString( 4, date );
                stmt.execute();

            }
            try {
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return pushScore;
    }


/**
 * Reads the whole pending-score queue into entities. The method is synchronized and also locks the
 * same monitor inside, which is harmless because Java monitors are reentrant.
 */
public synchronized LeaderboardScoreBuffer getpendingleaderboards() {
        synchronized (VSqliteHelper.this) {
            LeaderboardScoreBuffer leaderboardScoreBuffer = null;
            ArrayList<LeaderboardScore> listleaderboardScores = new ArrayList<LeaderboardScore>();

            try {
                SQLiteDatabase db = this.getReadableDatabase();
                String selectQuery = "SELECT * FROM  pendingleaderboards";
                Cursor c = db.rawQuery(selectQuery, null);
                if (c.moveToFirst()) {
                    do {
                        String leaderboardId = c.getString(0);
                        long score = Long.parseLong(c.getString(1));
                        String variant = c.getString(2);
                        // The date column holds "yyyy/MM/dd h:m"; the numeric timestamp is column 4.
                        long date = Long.parseLong(c.getString(4));

                        // Only the score, the numeric timestamp and the leaderboard id carry data.
                        // The variant column is read but not passed on, and the other arguments
                        // are blank or null.
                        listleaderboardScores.add(new LeaderboardScoreEntity("","",""+score,""+date,null,leaderboardId,""));
                    } while (c.moveToNext());
                    // The buffer is built only after all rows have parsed. An empty table, or any
                    // row whose score or timestamp is not numeric, returns null instead of an empty
                    // buffer.
                    leaderboardScoreBuffer = new LeaderboardScoreBuffer(listleaderboardScores);
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return leaderboardScoreBuffer;
        }
}




/**
 * Queues at most one pending score per leaderboardId for later sending. Unlike recordScores, a
 * different minute replaces the queued score and date even when the new score is lower. Within the
 * same minute, the queued score changes only when the new one is higher. The timestamp column is
 * written only on insert.
 */
public synchronized void recordpendingLeaderboards(HashMap<String,String> obj) {
        SQLiteDatabase db = null;
        try {
            String leaderboardId = obj.get( "leaderboardId" );
            // A null or non-numeric "score" throws before the database opens, so nothing is queued
            // and the exception is only printed.
            long score = Long.parseLong( obj.get( "score" ) );
            String variant = obj.get( "variant" );
            String date = obj.get( "date" );
           String timestamp = obj.get( "timestamp" );
            db = this.getWritableDatabase();
            db.beginTransaction();
            SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd h:m" );

            // String.valueOf turns a null id into the text "null", so the lookup finds no row and
            // the insert below runs with a null id, where bindString throws.
            Cursor c = db.rawQuery( "SELECT score,date FROM pendingleaderboards where leaderboardId=?", new String[]{String.valueOf( leaderboardId )} );
            if (c != null) {
                if (c.moveToFirst()) {
                    long existingScore = Long.parseLong( c.getString( 0 ) );
                    String existingDate = c.getString( 1 );
                    ContentValues cv = new ContentValues();
                    if (obj != null && obj.size() > 0) {
                        // With a queued 300 and a new 200 in a different minute, the queue ends up
                        // holding 200 with the new date, because this branch does not compare
                        // scores.
                        if (!(formatter.parse( existingDate ).equals( formatter.parse( date ) ))) {
                            cv.put( "score", obj.get( "score" ) );
                            cv.put( "date", obj.get( "date" ) );
                        } else if (formatter.parse( existingDate ).equals( formatter.parse( date ) ) && score > existingScore) {
                            cv.put( "score", obj.get( "score" ) );
                        }
                        if (cv.size() > 0) {
                            db.update( "pendingleaderboards", cv, "leaderboardId = ?", new String[]{obj.get( "leaderboardId" )} );
                        }

                    }
                }
            }
            // The insert runs only when the lookup found no row, so repeated calls for one
            // leaderboard update the existing row rather than add another.
            if (c.getCount() == 0) {
                SQLiteStatement stmt = db.compileStatement( "Insert or Replace into pendingleaderboards(leaderboardId,score,variant,date,timestamp) values(?,?,?,?,?)" );
                stmt.bindString( 1, leaderboardId );
                stmt.bindString( 2, "" + score );
                stmt.bindString( 3, variant );
                stmt.bindString( 4, date );
                // getpendingleaderboards parses this value as a long. A null timestamp makes
                // bindString throw, and the whole transaction rolls back.
                stmt.bindString( 5, timestamp );
                stmt.execute();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }



     /**
      * Writes connectedPlayer onto the existing game row, and writes gameId back to the same
      * value. Returns the number of rows changed, or 0 when the row is missing. A null map throws
      * inside the try and also yields 0.
      */
     public synchronized int updateGameData(HashMap<String,String> gameObj) {

        int status = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            if (gameObj != null && gameObj.size() > 0) {
                if (gameObj.containsKey("gameId")) {
                    cv.put("gameId", gameObj.get("gameId"));
                }
                if (gameObj.containsKey("connectedPlayer")) {
                    cv.put("connectedPlayer", gameObj.get("connectedPlayer"));
                }
            }
            // When the map has neither key, cv is empty. update rejects empty values with
            // IllegalArgumentException, which the catch turns into a result of 0.
            status = db.update("game", cv, "gameId = ?", new String[]{gameObj.get("gameId")});

        } catch (Exception e) {
             e.printStackTrace();
        }
        return status;
    }


/**
 * Queues an achievement change. When achtype is 0, the row is replaced outright. When achtype is
 * 1, the new step value is added to any queued step value. Any other achtype writes nothing, and
 * the empty transaction commits. The fields are parsed before the transaction begins, so a
 * non-numeric value throws NumberFormatException to the caller with no transaction left open.
 */
public synchronized void recordpendingAchievement(HashMap<String,String> obj) {

        String achievementId = obj.get( "achievementId" );
        int stepValue = Integer.parseInt( obj.get( "stepvalue" ) );
        String timestamp = obj.get( "timestamp" );
        int achtype = Integer.parseInt( obj.get( "achtype" ) );
        int achstate = Integer.parseInt( obj.get( "achstate" ) );
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            if (achtype == 0) {
                SQLiteStatement stmt = db.compileStatement( "Insert or Replace into pendingachievements(achievementId,stepvalue,timestamp,achtype,achstate) values(?,?,?,?,?)" );
                stmt.bindString( 1, achievementId );
                stmt.bindString( 2, "" + stepValue );
                stmt.bindString( 3, timestamp );
                stmt.bindString( 4, "" + achtype );
                stmt.bindString( 5, "" + achstate );
                stmt.execute();
            } else if (achtype == 1) {
                // String.valueOf turns a null id into the text "null", so a null achievementId
                // falls through to the insert path.
                Cursor c = db.rawQuery( "SELECT stepvalue FROM pendingachievements where achievementId=?", new String[]{String.valueOf( achievementId )} );
                int existingStepVal = 0;
                if (c != null) {
                    if (c.moveToFirst()) {
                        existingStepVal = Integer.parseInt( c.getString( 0 ) );
                        int newstpvl = Integer.parseInt( obj.get( "stepvalue" ) );
                        // Worked case: a queued stepvalue of 3 and a new one of 2 store 5.
                        newstpvl = newstpvl + existingStepVal;
                        // The summed value is written back into the caller's map, so after the
                        // call, obj.get("stepvalue") holds the new total, 5 in the example above,
                        // not the amount passed in.
                        obj.put( "stepvalue", "" + newstpvl );
                        ContentValues cv = new ContentValues();
                        if (obj != null && obj.size() > 0) {
                            if (obj.containsKey( "achievementId" )) {
                                cv.put( "achievementId", obj.get( "achievementId" ) );
                            }
                            if (obj.containsKey( "stepvalue" )) {
                                cv.put( "stepvalue", obj.get( "stepvalue" ) );
                            }
                            if (obj.containsKey( "timestamp" )) {
                                cv.put( "timestamp", obj.get( "timestamp" ) );
                            }
                            if (obj.containsKey( "achtype" )) {
                                cv.put( "achtype", obj.get( "achtype" ) );
                            }
                            if (obj.containsKey( "achstate" )) {
                                cv.put( "achstate", obj.get( "achstate" ) );
                            }
                            // Only keys present in the map are copied. The update rewrites
                            // achievementId to its own value along with the merged step,
                            // timestamp, type and state.
                            db.update( "pendingachievements", cv, "achievementId = ?", new String[]{obj.get( "achievementId" )} );

                        }


                    }
                }


                    // Inserts the first queued row for this achievement. stepValue here is the
                    // parsed input, because no existing value was found to add to.
                    if (c == null || c.getCount() == 0) {
                        SQLiteStatement stmt = db.compileStatement( "Insert or Replace into pendingachievements(achievementId,stepvalue,timestamp,achtype,achstate) values(?,?,?,?,?)" );
                        stmt.bindString( 1, achievementId );
                        stmt.bindString( 2, "" + stepValue );
                        stmt.bindString( 3, timestamp );
                        stmt.bindString( 4, "" + achtype );
                        stmt.bindString( 5, "" + achstate );
                        stmt.execute();
                    }

            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
}




    /**
     * Removes every pendingleaderboards row whose leaderboardId appears in the buffer. The deletes
     * run without a transaction, so a failure partway leaves the earlier deletes in place and
     * returns false. A row updated by recordpendingLeaderboards after the buffer was read is
     * removed too, because matching is by id only. A null buffer returns false.
     */
    public synchronized boolean deleterecordfromPendingleaderboards(LeaderboardScoreBuffer leaderboardBuffer) {

            try {
                SQLiteDatabase db = this.getWritableDatabase();
                Iterator<LeaderboardScore> leaderBoards = leaderboardBuffer.iterator();
                while (leaderBoards.hasNext()) {
                    String leaderboardId = leaderBoards.next().getLeaderboardId().toString();
                    String selectQuery = "DELETE FROM  pendingleaderboards where leaderboardId=?";
                    // Logs only the SQL text with its placeholder, not the id being deleted.
                    Log.d( "query", selectQuery );
                    db.execSQL(selectQuery, new Object[]{leaderboardId});
                }

                return true;
            } catch (Exception e) {
                return false;
            }

    }



/**
 * Same delete-by-id loop for the achievement queue. Every queued row for each id is removed, and
 * any exception, including a null buffer, returns false after the earlier deletes have already
 * run.
 */
public synchronized boolean deleterecordfromPendingAchievements(AchievementBuffer achbuffer) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Iterator<Achievement> achievements = achbuffer.iterator();
            while (achievements.hasNext()) {
                String achievementId = achievements.next().getAchievementId().toString();
                String selectQuery = "DELETE FROM  pendingachievements where achievementId=?";
                Log.d( "query", selectQuery );
                db.execSQL(selectQuery, new Object[]{achievementId});
            }

            return true;
        } catch (Exception e) {
            return false;
        }
}


/**
 * Rebuilds the achievement queue as entities, reading columns by position: id, stepvalue,
 * timestamp, achtype, achstate. Returns null for an empty table or when any row fails to parse,
 * because the buffer is built only after the loop finishes.
 */
public synchronized AchievementBuffer getpendingAchievements() {

        synchronized (VSqliteHelper.this) {
            AchievementBuffer achievementbuff = null;
            ArrayList<Achievement> listOfAchievements = new ArrayList<Achievement>();
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                String selectQuery = "SELECT * FROM  pendingachievements";
                Cursor c = db.rawQuery(selectQuery, null);
                if (c.moveToFirst()) {
                    do {
                        String achievementId = c.getString(0);
                        int stepvalue = Integer.parseInt(c.getString(1));
                        long timestamp = Long.parseLong(c.getString(2));
                        int achtype = Integer.parseInt(c.getString(3));
                        int achstate = Integer.parseInt(c.getString(4));

                        // Only the id, type, state, steps and timestamp come from the queue. Name,
                        // description, image fields and xp are filled with blanks, zero or null.
                        listOfAchievements.add(new AchievementEntity(1, achievementId, achtype, "",
                                "", "", "",
                                0, (Player) null, achstate, stepvalue, timestamp, 0L));

                    } while (c.moveToNext());
                    achievementbuff = new AchievementBuffer(listOfAchievements);
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return achievementbuff;
        }
}





/**
 * Scans every matchversions row and compares ids ignoring case, keeping the last match. Returns
 * null when no row matches. A non-numeric version in any row stops the scan at that row, and
 * whatever match was found before it is returned.
 */
public synchronized TurnBasedMatch getMatchVersion(String matchid) {

        synchronized (VSqliteHelper.this) {


            TurnBasedMatchEntity turnBasedMatch = null;


            try {

                SQLiteDatabase db = this.getReadableDatabase();
                String selectQuery = "SELECT * FROM matchversions";
                Cursor c = db.rawQuery(selectQuery, null);
                if (c.moveToFirst()) {
                    do {

                        String matchId = c.getString(0);
                        int version = Integer.parseInt(c.getString(1));
                        if(matchid.equalsIgnoreCase(matchId)){
                            // Only the match id and version carry data. Every other constructor
                            // argument is a blank, zero, minus-one, false or null placeholder.
                            turnBasedMatch = new TurnBasedMatchEntity(1,null,matchId,"",0L,"",0L,"",-1,-1,
                                    version,null,null,"",null,-1,null,-1,false,"","","");
                        }


                    } while (c.moveToNext());
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return turnBasedMatch;
        }
}

    /**
     * Upserts the version of each match in the buffer, keyed by matchId. A null or empty buffer
     * does nothing.
     */
    public synchronized void insertMatchVersions(TurnBasedMatchBuffer turnBasedMatchBuffer) {

        try {
            if(turnBasedMatchBuffer != null && turnBasedMatchBuffer.getCount() > 0){


                SQLiteDatabase db = this.getWritableDatabase();

                try {
                    db.beginTransaction();
                    SQLiteStatement stmt = db.compileStatement("Insert or Replace into matchversions (matchId , version) values(?,?)");

                    for (int x = 0; x < turnBasedMatchBuffer.getCount(); x++) {

                        TurnBasedMatch match = turnBasedMatchBuffer.get(x);


                        stmt.bindString(1, match.getMatchId());
                        stmt.bindString(2, "" + match.getVersion());

                        stmt.execute();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The commit sits in finally, so if one match fails to bind, the matches
                    // already executed are kept and the remaining ones are skipped.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

/**
 * Replaces the cached achievement rows with the buffer's contents, one row per achievementId. A
 * null or empty buffer does nothing. Rows that exist in the table but not in the buffer are left
 * in place.
 */
public synchronized void insertAllAchievements(AchievementBuffer achievementBuffer){

        if(achievementBuffer != null && achievementBuffer.getCount() > 0){

            SQLiteDatabase db = this.getWritableDatabase();

            try {
                db.beginTransaction();
                SQLiteStatement stmt = db.compileStatement("Insert or Replace into achievments (achievementId , achtype , achName , achDescription , unlockimgurl , revealimgurl , totalSteps , playerId , achState , currentSteps , timestamp , xpValue) values(?,?,?,?,?,?,?,?,?,?,?,?)");

                for (int x = 0; x < achievementBuffer.getCount(); x++) {

                    Achievement achivevment = achievementBuffer.get(x);


                    // Fields without a "" prefix throw IllegalArgumentException from bindString
                    // when null. That stops the loop, while the finally block still commits the
                    // rows done so far.
                    stmt.bindString(1, achivevment.getAchievementId());
                    stmt.bindString(2, "" + achivevment.getType());
                    stmt.bindString(3, achivevment.getName());
                    stmt.bindString(4, achivevment.getDescription());
                    stmt.bindString(5, achivevment.getUnlockedImageUrl());
                    stmt.bindString(6, achivevment.getRevealedImageUrl());
                    stmt.bindString(7, "" + achivevment.getTotalSteps());
                    // playerId is always stored empty, and getAllAchievements hands back a null
                    // playerId regardless of this column.
                    stmt.bindString(8, "");
                    stmt.bindString(9, "" + achivevment.getState());
                    stmt.bindString(10, "" + achivevment.getCurrentSteps());
                    stmt.bindString(11, "" + achivevment.getLastUpdatedTimestamp());
                    stmt.bindString(12, "" + achivevment.getXpValue());

                    stmt.execute();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

/**
 * Partially updates one achievments row, setting only the columns whose keys appear in the map and
 * matching on achievementId. Returns the number of rows changed. It returns 0 when no row matches,
 * when the map is null or empty (an empty update throws), or on any other exception.
 */
public synchronized int updateKey(HashMap<String,String> updatedKey){

        int rows=0;
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues cv = new ContentValues();
            if(updatedKey != null && updatedKey.size() > 0){
                if(updatedKey.containsKey("achievementId")){
                    cv.put("achievementId",updatedKey.get("achievementId"));
                }
                if(updatedKey.containsKey("achtype")){
                    cv.put("achtype",updatedKey.get("achtype"));
                }
                if(updatedKey.containsKey("achName")){
                    cv.put("achName",updatedKey.get("achName"));
                }
                if(updatedKey.containsKey("achDescription")){
                    cv.put("achDescription",updatedKey.get("achDescription"));
                }
                if(updatedKey.containsKey("unlockimgurl")){
                    cv.put("unlockimgurl",updatedKey.get("unlockimgurl"));
                }
                if(updatedKey.containsKey("revealimgurl")){
                    cv.put("revealimgurl",updatedKey.get("revealimgurl"));
                }
                if(updatedKey.containsKey("totalSteps")){
                    cv.put("totalSteps",updatedKey.get("totalSteps"));
                }
                if(updatedKey.containsKey("playerId")){
                    cv.put("playerId",updatedKey.get("playerId"));
                }
                if(updatedKey.containsKey("achState")){
                    cv.put("achState",updatedKey.get("achState"));
                }
                if(updatedKey.containsKey("currentSteps")){
                    cv.put("currentSteps",updatedKey.get("currentSteps"));
                }
                if(updatedKey.containsKey("timestamp")){
                    cv.put("timestamp",updatedKey.get("timestamp"));
                }
                if(updatedKey.containsKey("xpValue")){
                    cv.put("xpValue",updatedKey.get("xpValue"));
                }
            }
            rows = db.update("achievments",cv,"achievementId = ?",new String[]{updatedKey.get("achievementId")});

        }

        catch(Exception e){
            return 0;
        }
        return rows;
    }

/**
 * Deletes all rows where keyfield equals keyid. SQLite cannot bind table or column names, so
 * tablename and keyfield are pasted into the SQL text and only keyid is bound. Callers therefore
 * pass fixed identifiers. Returns true even when no row matched, and false only when the statement
 * throws.
 */
public synchronized boolean deleteKey(String tablename, String keyfield, String keyid){

        try {
            SQLiteDatabase db = this.getWritableDatabase();
        final String selectQuery = "DELETE FROM "+tablename+" where "+keyfield+"=?";
        db.execSQL(selectQuery, new Object[]{keyid});
        return true;
        }
        catch (Exception e){
            return false;
        }
        }


    /**
     * Returns every queued transaction, oldest first, as a buffer that may be empty. Unlike most
     * readers here, nothing around the query catches exceptions, so a failure opening or reading
     * the database propagates to the caller.
     */
    public synchronized PendingTransactionBuffer getAllPendingTransactions() {

        synchronized (VSqliteHelper.this) {


            SQLiteDatabase db = this.getReadableDatabase();
            // ORDER BY on a TEXT column compares strings. "999" would sort after "1000", while
            // millisecond stamps of equal length sort in numeric order.
            String selectQuery = "SELECT * FROM pendingTrans ORDER BY timestamp ASC";
            Cursor c = db.rawQuery( selectQuery, null );

            ArrayList<PendingTransaction> pending = new ArrayList<PendingTransaction>();
            if (c.moveToFirst()) {
                do {
                    String

                            ID = c.getString( 0 );
                    String requestType = c.getString( 1 );
                    String pendingvalue = c.getString( 2 );
                    String dateNDTime = c.getString( 3 );


                    long timestamp = 0;
                    try {
                        // A missing or non-numeric timestamp becomes 0, and the row is still
                        // returned rather than dropped.
                        timestamp = Long.parseLong( c.getString( 4 ) );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PendingTransaction pt = new PendingTransactionEntity( ID, requestType, pendingvalue, dateNDTime, timestamp );


                        pending.add(pt);

                } while (c.moveToNext());

            }
            c.close();

            PendingTransactionBuffer buffer = new PendingTransactionBuffer(pending);
            return buffer;
        }
    }




    //-------------------------ACHIEVEMENT-------------------------------------------//



            public synchronized AchievementBuffer getAllAchievements() {

                // Reads the whole achievement cache into entities. Every numeric column is parsed
                // with no catch, so one row with non-numeric steps, state, timestamp or xp throws
                // out of the method. An empty table returns an empty buffer.
                synchronized (VSqliteHelper.this) {


                    SQLiteDatabase db = this.getReadableDatabase();
                    String selectQuery = "SELECT * FROM achievments";
                    Cursor c = db.rawQuery( selectQuery, null );

                    ArrayList<Achievement> achievements = new ArrayList<Achievement>();
                    if (c.moveToFirst()) {
                        do {
                            String achievementId = c.getString( 0 );
                            int achtype = Integer.parseInt( c.getString( 1 ) );
                            String achName = c.getString( 2 );
                            String achDescription = c.getString( 3 );
                            String unlockimgurl = c.getString( 4 );
                            try {
                                // The parsed Uri is discarded, and the raw string goes into the
                                // entity. Any exception is only printed.
                                Uri.parse( unlockimgurl );
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            String revealimgurl = c.getString( 5 );
                            try {
                                Uri.parse( revealimgurl );
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            int totalSteps = Integer.parseInt( c.getString( 6 ) );
                            String totalstps = "" + totalSteps;
                            // Column 7 (playerId) is skipped, and each entity gets a null
                            // playerId.
                            String playerId = null;
                            int achState = Integer.parseInt( c.getString( 8 ) );
                            int currentSteps = Integer.parseInt( c.getString( 9 ) );
                            String currentstps = "" + currentSteps;
                            long timestamp = Long.parseLong( c.getString( 10 ) );
                            long xpValue = Long.parseLong( c.getString( 11 ) );
                            Achievement pt = new AchievementEntity( 1, achievementId, achtype, achName, achDescription, unlockimgurl, revealimgurl, totalSteps,
                                    playerId, achState, currentSteps, timestamp, xpValue );

                            achievements.add( pt );

                        } while (c.moveToNext());

                    }
                    c.close();

                    AchievementBuffer buffer = new AchievementBuffer( achievements );
                    return buffer;
                }
            }


    /**
     * Writes each leaderboard, replacing by leaderboardId. The collection and timespan maps are
     * serialized into JSON object text. A null buffer or any failing bind stops the loop, but the
     * finally block still commits the rows already written.
     */
    public synchronized void insertAllLeaderboards(LeaderboardBuffer lBBuff){

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement("Insert or Replace into leaderboards (leaderboardId , leaderboardCollectionType , leadetboardTimespanType , leaderboardName , leaderboardIcon ,scoreOrder) values(?,?,?,?,?,?)");

            for (int x = 0; x < lBBuff.getCount(); x++) {

                Leaderboard leaderboard = lBBuff.get(x);


                stmt.bindString( 1, leaderboard.getLeaderboardId() );
                HashMap<String,Integer> allcoll = leaderboard.getformattedCollections();
                JSONObject collobj = new JSONObject();
                Iterator it1 = allcoll.entrySet().iterator();
                while (it1.hasNext()) {
                    try {
                        Map.Entry pairscol = (Map.Entry)it1.next();
                        // A failure on one map entry is printed and skips only that entry, so the
                        // stored JSON may hold fewer keys than the map.
                        collobj.put(pairscol.getKey().toString(),pairscol.getValue());
                    } catch (Exception e) {
                        e.printStackTrace( );
                    }
                }
                stmt.bindString( 2, collobj.toString());

                HashMap<String,Integer> allTimes = leaderboard.getformattedTimespans();
                JSONObject timeobj = new JSONObject();
                Iterator it2 = allTimes.entrySet().iterator();
                while (it2.hasNext()) {
                    try {
                        Map.Entry pairs = (Map.Entry)it2.next();
                        timeobj.put(pairs.getKey().toString(),pairs.getValue());
                    } catch (Exception e) {
                        e.printStackTrace( );
                    }
                }
                stmt.bindString( 3, timeobj.toString() );

                stmt.bindString( 4, leaderboard.getDisplayName());
                // A null display name or icon URL makes bindString throw, which ends the loop at
                // this leaderboard.
                stmt.bindString( 5, leaderboard.getIconImageUrl());
                stmt.bindString( 6, ""+leaderboard.getScoreOrder());

                stmt.execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

  /**
   * Rebuilds every cached leaderboard. Columns 1 and 2 go to the entity as the JSON text stored by
   * insertAllLeaderboards. A non-numeric scoreOrder throws out of the method, since nothing here
   * catches it.
   */
  public synchronized LeaderboardBuffer getAllLeaderboards() {


        synchronized (VSqliteHelper.this) {

            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM leaderboards";
            Cursor c = db.rawQuery( selectQuery, null );

            ArrayList<Leaderboard> leaders = new ArrayList<Leaderboard>();
            if (c.moveToFirst()) {
                do {
                    String leadetboardId = c.getString( 0 );
                    String leaderboardCollectionType = c.getString( 1 );
                    String leaderboardTimespanType = c.getString( 2 );
                    String leaderboardName = c.getString( 3 );
                    String leaderboardIcon = c.getString( 4 );
                    int scoreOrder = Integer.parseInt( c.getString( 5 ) );

                    Leaderboard pt = new LeaderboardEntity( 1, leadetboardId, leaderboardName, leaderboardIcon, scoreOrder,
                            leaderboardCollectionType, leaderboardTimespanType, null, null );



                        leaders.add(pt);

                } while (c.moveToNext());

            }
            c.close();

            LeaderboardBuffer buffer = new LeaderboardBuffer( leaders );
            return buffer;
        }
    }


    /**
     * Scans all leaderboard rows and returns the first whose id matches ignoring case, or null.
     * scoreOrder is parsed before the id test, so a non-numeric value in an earlier, non-matching
     * row still throws out of the method.
     */
    public synchronized Leaderboard getLeaderboardDetails(String leaderboardId) {


        synchronized (VSqliteHelper.this) {

            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM leaderboards";
            Cursor c = db.rawQuery( selectQuery, null );
            Leaderboard pt=null;
            if (c.moveToFirst()) {
                do {
                    String leadetboardId = c.getString( 0 );
                    String leaderboardCollectionType = c.getString( 1 );
                    String leaderboardTimespanType = c.getString( 2 );
                    String leaderboardName = c.getString( 3 );
                    String leaderboardIcon = c.getString( 4 );
                    int scoreOrder = Integer.parseInt( c.getString( 5 ) );
                    if(leadetboardId.equalsIgnoreCase(leaderboardId)) {
                         pt = new LeaderboardEntity(1, leadetboardId, leaderboardName, leaderboardIcon, scoreOrder,
                                leaderboardCollectionType, leaderboardTimespanType, null, null);
                         break;
                    }

                } while (c.moveToNext());

            }
            c.close();


            return pt;
        }
    }


    /**
     * Empties the game table. The finally block commits even if the delete threw.
     */
    public synchronized void clearGameDetails(){

            SQLiteDatabase db = this.getWritableDatabase();

            try {
                db.beginTransaction();
                db.execSQL("DELETE FROM game");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

    }

    /**
     * Empties the player table, committing in finally as clearGameDetails does.
     */
    public synchronized void clearPlayerDetails(){


            SQLiteDatabase db = this.getWritableDatabase();

            try {
               db.beginTransaction();
               final String delete = "DELETE FROM  player";
                db.execSQL(delete);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
    }

    /**
     * 
     * @param playerBuffer
     * Update Cache of Player Details
     */

    public synchronized  void insertPlayerDetails(PlayerBuffer playerBuffer){


            SQLiteDatabase db = this.getWritableDatabase();

            try {
                db.beginTransaction();

                // Replaces rows by playerId. Players are added to the cache, and nothing here
                // removes players absent from the buffer; clearPlayerDetails does that separately.
                SQLiteStatement stmt = db.compileStatement("Insert or Replace into player (playerId,versioncode,playerName,playerIcon,hiresimgUrl,lastplatedts,bannerimgland,bannerimgport,userloginid,emailid ,phone,location) values(?,?,?,?,?,?,?,?,?,?,?,?)");

                for (int x = 0; x < playerBuffer.getCount(); x++) {

                    Player player = playerBuffer.get( x );


                    stmt.bindString( 1, player.getPlayerId() );
                    // versioncode is always stored as "1", and getPlayerDetails parses it back as
                    // the entity's version argument.
                    stmt.bindString( 2, "1" );
                    stmt.bindString( 3, player.getDisplayName() );
                    stmt.bindString( 4, player.getIconImageUrl() );
                    stmt.bindString( 5, player.getHiResImageUrl() );
                    stmt.bindString( 6, "" + player.getLastPlayedWithTimestamp() );
                    stmt.bindString( 7, player.getBannerImageLandscapeUrl() );
                    stmt.bindString( 8, player.getBannerImagePortraitUrl() );
                    // The player's getName value goes into the userloginid column, and
                    // getPlayerDetails reads it back from index 8.
                    stmt.bindString( 9, player.getName() );
                    stmt.bindString( 10, player.getEmailid() );
                    // bindString rejects null, so a player without a phone number, email or
                    // location throws here. The loop stops, and the players before it are
                    // committed.
                    stmt.bindString( 11, (player.getPhoneNumber()) );
                    stmt.bindString( 12, player.getLocation() );

                    stmt.execute();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }



    }

    /**
     * 
     * @return returns instance of PlayerBuffer
     */

    public synchronized PlayerBuffer getPlayerDetails(){

        // Rebuilds every cached player. Numeric columns 1 and 5 are parsed without a catch, so one
        // bad row throws out of the method. An empty table gives an empty buffer.
        synchronized (VSqliteHelper.this) {

            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM player";
            Cursor c = db.rawQuery( selectQuery, null );

            ArrayList<Player> playerdata= new ArrayList<Player>();
            if (c.moveToFirst()) {
                do {
                    String playerId=c.getString( 0 );
                    int versioncode=Integer.parseInt( c.getString( 1 ) );
                    String playerName=c.getString( 2 );
                    String playerIcon=c.getString( 3 );
                    String hiresimgUrl=c.getString( 4 );
                    long lastplatedts=Long.parseLong( c.getString( 5 ) );
                    String bannerimgland=c.getString( 6 );
                    String bannerimgport=c.getString( 7 );
                    String userloginid=c.getString( 8 );
                    String emailid=c.getString( 9 );
                    String phone=c.getString( 10 );
                    String location=c.getString( 11 );
                    // This value is the time of reading, not a stored value. Each call stamps the
                    // entities with the current clock.
                    long retTimestamp = System.currentTimeMillis();

                    // playerName fills two constructor arguments, and one argument is null. The
                    // entity's version comes from the stored "1".
                    Player pt = new PlayerEntity( versioncode, playerId, playerName, playerIcon, hiresimgUrl,
                            retTimestamp, lastplatedts, playerName, userloginid, null, bannerimgland,
                            bannerimgport,emailid,phone,location );
                    playerdata.add(pt);

                } while (c.moveToNext());

            }
            c.close();

            PlayerBuffer buffer = new PlayerBuffer( playerdata );
            return buffer;
        }

    }

    /**
     * 
     * @param gameBuffer
     * Update Cache of Game Details
     */
    public synchronized void insertGameDetails(GameBuffer gameBuffer){

        // A null or empty buffer writes nothing and opens no transaction.
        if(gameBuffer != null && gameBuffer.getCount() > 0){

            SQLiteDatabase db = this.getWritableDatabase();

            try {
                db.beginTransaction();
                SQLiteStatement stmt = db.compileStatement("Insert or Replace into game (gameId,versioncode, gameName,primaryCat,secondaryCat,desc,devName,gameIcon,hiresUrl,featuredimgUrl,achevCount, " +
                        "leadeboardCount,isRealtime,isTurnbased,isSnapshot,isgamepadSupport,themecol,connectedPlayer,gameshareurl) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                for (int x = 0; x < gameBuffer.getCount(); x++) {

                    Game gamDetails = gameBuffer.get( x );


                    // The application id is the gameId key, so getGameDetails(String) must be
                    // called with the same id.
                    stmt.bindString( 1, gamDetails.getApplicationId() );
                    // versioncode is always stored as "1", which both getGameDetails overloads
                    // parse back as the entity version.
                    stmt.bindString( 2, "1" );
                    stmt.bindString( 3, gamDetails.getDisplayName() );
                    stmt.bindString( 4, gamDetails.getPrimaryCategory() );
                    stmt.bindString( 5, gamDetails.getSecondaryCategory() );
                    stmt.bindString( 6, gamDetails.getDescription() );
                    stmt.bindString( 7, gamDetails.getDeveloperName() );
                    stmt.bindString( 8, gamDetails.getIconImageUrl() );
                    stmt.bindString( 9, gamDetails.getHiResImageUrl() );
                    stmt.bindString( 10, gamDetails.getFeaturedImageUrl() );
                    stmt.bindString( 11, "" + gamDetails.getAchievementTotalCount());
                    stmt.bindString( 12, "" + gamDetails.getLeaderboardCount());
                    // Booleans are stored as "true" or "false". Boolean.parseBoolean reads them
                    // back, and any other text reads as false.
                    stmt.bindString( 13, "" + gamDetails.isRealTimeMultiplayerEnabled() );
                    stmt.bindString( 14, "" + gamDetails.isTurnBasedMultiplayerEnabled());
                    stmt.bindString( 15, "" + gamDetails.areSnapshotsEnabled());
                    stmt.bindString( 16, "" + gamDetails.hasGamepadSupport() );
                    stmt.bindString( 17, gamDetails.getThemeColor() );
                    stmt.bindString( 18, gamDetails.getConnectedPlayer() );
                    // The share URL goes into the gameshareurl column, the one onUpgrade adds for
                    // files created at version 1.
                    stmt.bindString( 19, gamDetails.getGameUrl());
                    stmt.execute();

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * 
     * @param gameId
     * @return Fetches the Cached Details of game
     */
    public Game getGameDetails(String gameId){

        // Returns the cached game for this id, or null when no row exists or any column fails to
        // parse. The primary key allows at most one row, so the loop builds at most one entity.
        synchronized (VSqliteHelper.this) {

            String selectQuery = "SELECT * FROM game where gameId = ?";
            Cursor c =null;
            Game gameEntity=null;
            ArrayList<Game> games= new ArrayList<Game>();

            try {

                SQLiteDatabase db = this.getReadableDatabase();
                c = db.rawQuery( selectQuery, new String[]{gameId} );
                if (c.moveToFirst()) {
                    do {


                        String applicationId = c.getString( 0 );
                        int versionCode = Integer.parseInt(c.getString(1));
                        String displayName = c.getString(2);
                        String primaryCategory = c.getString(3);
                        String secondaryCategory = c.getString(4);
                        String description = c.getString(5);
                        String developerName = c.getString(6);
                        String iconImageUrl = c.getString(7);
                        String hiResImageUrl = c.getString(8);
                        String featuredImageUrl = c.getString(9);
                        int achCount = Integer.parseInt(c.getString(10));
                        int leaderboardCount = Integer.parseInt(c.getString(11));
                        boolean isRealTimeMultiplayerEnabled = Boolean.parseBoolean(c.getString(12));
                        boolean isTurnBasedMultiplayerEnabled = Boolean.parseBoolean(c.getString(13));
                        boolean areSnapshotsEnabled = Boolean.parseBoolean(c.getString(14));
                        boolean hasGamepadSupport = Boolean.parseBoolean(c.getString(15));
                        String themecol = c.getString(16);
                        String connectedPlayer = c.getString(17);
                        String gameshareurl = c.getString(18);

                        gameEntity = new GameEntity(versionCode, applicationId, displayName, primaryCategory, secondaryCategory, description,
                                developerName, iconImageUrl, hiResImageUrl, featuredImageUrl, achCount, leaderboardCount, isRealTimeMultiplayerEnabled, isTurnBasedMultiplayerEnabled,
                                areSnapshotsEnabled, hasGamepadSupport, themecol, connectedPlayer, gameshareurl);

                    } while (c.moveToNext());

                }
                c.close();
            } catch (Exception e){
                e.printStackTrace();
            }
            return gameEntity;
        }
    }
    public GameBuffer getGameDetails(){

        // Returns every cached game, and an empty buffer for an empty table. Any parse failure
        // makes the method return null rather than a partial buffer, because the buffer is created
        // only after the loop.
        synchronized (VSqliteHelper.this) {

            String selectQuery = "SELECT * FROM game";
            Cursor c =null;
            ArrayList<Game> games= new ArrayList<Game>();
            GameBuffer buffer = null;
            try {

                SQLiteDatabase db = this.getReadableDatabase();
                c = db.rawQuery( selectQuery, null );
                if (c.moveToFirst()) {
                    do {


                        String applicationId = c.getString( 0 );
                        int versionCode = Integer.parseInt(c.getString(1));
                        String displayName = c.getString(2);
                        String primaryCategory = c.getString(3);
                        String secondaryCategory = c.getString(4);
                        String description = c.getString(5);
                        String developerName = c.getString(6);
                        String iconImageUrl = c.getString(7);
                        String hiResImageUrl = c.getString(8);
                        String featuredImageUrl = c.getString(9);
                        int achCount = Integer.parseInt(c.getString(10));
                        int leaderboardCount = Integer.parseInt(c.getString(11));
                        boolean isRealTimeMultiplayerEnabled = Boolean.parseBoolean(c.getString(12));
                        boolean isTurnBasedMultiplayerEnabled = Boolean.parseBoolean(c.getString(13));
                        boolean areSnapshotsEnabled = Boolean.parseBoolean(c.getString(14));
                        boolean hasGamepadSupport = Boolean.parseBoolean(c.getString(15));
                        String themecol = c.getString(16);
                        String connectedPlayer = c.getString(17);
                        String gameshareurl = c.getString(18);

                        GameEntity gameEntity = new GameEntity(versionCode, applicationId, displayName, primaryCategory, secondaryCategory, description,
                                developerName, iconImageUrl, hiResImageUrl, featuredImageUrl, achCount, leaderboardCount, isRealTimeMultiplayerEnabled, isTurnBasedMultiplayerEnabled,
                                areSnapshotsEnabled, hasGamepadSupport, themecol, connectedPlayer, gameshareurl);

                        games.add(gameEntity);

                    } while (c.moveToNext());

                }
                c.close();
                buffer = new GameBuffer( games );
            } catch (Exception e){
                e.printStackTrace();
            }

            return buffer;
        }

    }
    
    /**
     * Updates the versions row for the map's gameId and inserts one through insertversions when
     * nothing was updated. For example, a first call for a new game updates 0 rows and then
     * inserts, with any missing version stored as "0". The method returns 0 in every case, so
     * callers cannot read the outcome from it. An empty map makes update throw, and the catch
     * skips the insert.
     */
    public synchronized int updateVersions(HashMap<String,String> obj ){
        int i = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            if (obj != null && obj.size() > 0) {
                if (obj.containsKey( "gameId" )) {
                    cv.put( "gameId", obj.get( "gameId" ) );
                }
                if (obj.containsKey( "leaderboardsver" )) {
                    cv.put( "leaderboardsver", obj.get( "leaderboardsver" ) );
                }
                if (obj.containsKey( "achievementsversion" )) {
                    cv.put( "achievementsversion", obj.get( "achievementsversion" ) );
                }
                if (obj.containsKey( "gamesversion" )) {
                    cv.put( "gamesversion", obj.get( "gamesversion" ) );
                }
            }
            i = db.update( "versions", cv, "gameId = ?", new String[]{obj.get( "gameId" )} );
            if (i == 0) {
                insertversions( obj.get( "gameId" ),obj.get( "leaderboardsver" ),obj.get( "achievementsversion" ),obj.get( "gamesversion" ) );
            }
        }
        catch (Exception e){
            e.printStackTrace();

        }
        return 0;

    }
    
    /**
     * Inserts or replaces one versions row, storing "0" for any version passed as null. Nothing
     * here is inside a try, so a null gameId makes bindString throw to the caller after
     * beginTransaction.
     */
    public synchronized void insertversions(String gameId, String leaderboardsVer,String achievementVer, String gamesVer){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        SQLiteStatement stmt = db.compileStatement("Insert or Replace into versions (gameId,leaderboardsver, achievementsversion,gamesversion) values(?,?,?,?)");
        stmt.bindString( 1, gameId);
        if(leaderboardsVer!=null) {
            stmt.bindString(2, leaderboardsVer);
        }else{
            stmt.bindString( 2, "0" );
        }
        if (achievementVer!=null){
            stmt.bindString(3, achievementVer);
        }else {
            stmt.bindString( 3, "0" );
        }
        if (gamesVer!=null) {
            stmt.bindString(4, gamesVer);
        }else {
            stmt.bindString( 4, "0" );
        }
        stmt.execute();

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Returns the stored versions under the keys "gamever", "achver" and "leaderver", or an empty
     * map when the game has no row. Values are parsed in that order, so a non-numeric achievements
     * version leaves only "gamever" in the returned map.
     */
    public HashMap<String,Integer> getversions(String gameid) {

        synchronized (VSqliteHelper.this) {
            HashMap<String,Integer> vmap = new HashMap<>();


            try {

                SQLiteDatabase db = this.getReadableDatabase();
                String selectQuery = "SELECT * FROM versions where gameId = ?";

                Cursor c = db.rawQuery(selectQuery, new String[]{gameid});
                if (c.moveToFirst()) {
                    do {
                        // Reassigning the parameter has no effect on the query, which already ran
                        // with the original value.
                        gameid = c.getString (0);
                        String leaderver = c.getString(1);
                        String achver = c.getString(2);
                        int gamever = Integer.parseInt(c.getString(3));
                        vmap.put("gamever",gamever);
                        vmap.put("achver",Integer.parseInt(achver));
                        vmap.put("leaderver",Integer.parseInt(leaderver));


                    } while (c.moveToNext());
                }
                c.close();
            }catch (Exception e) {
                e.printStackTrace();            }

            return vmap;
        }
    }



}

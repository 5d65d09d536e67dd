/*
 * Parses a room status message with VPraserUtils.getRealtimeRoom, writes the room to a Parcel and
 * reads it back through RoomEntity.CREATOR, then checks that participant lookups survive the round
 * trip.
 */
package com.renlavel.android.gms.games.multiplayer.realtime;

import android.os.Parcel;

import com.renlavel.android.gms.common.api.VPraserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RoomStatusTest {

    /** A room status as the room server sends it over MQTT. */
    private static final String STATUS = "{\"msgtype\":12,\"participants\":[\"r7_p2\"],\"room\":{\"roomid\":\"r7\","
            + "\"creatorid\":\"p1\",\"roomstatus\":1,\"variant\":3,\"creationtimestamp\":1700000000000,\"roomdesc\":\"duel\","
            + "\"automatchcriteria\":{\"min_automatch_players\":1,\"max_automatch_players\":1,\"exclusive_bit_mask\":0,"
            + "\"isautomatch\":false},\"participants\":["
            + "{\"participantid\":\"r7_p1\",\"status\":2,\"isconnected\":true,\"id\":\"p1\",\"name\":\"Ann\",\"profileicon\":\"\",\"profilehiresimg\":\"\"},"
            + "{\"participantid\":\"r7_p2\",\"status\":1,\"isconnected\":false,\"id\":\"p2\",\"name\":\"Bob\",\"profileicon\":\"\",\"profilehiresimg\":\"\"}]}}";

    @Test
    public void participantsAreFoundByPlayerAndParticipantIdAcrossAParcel() {
        Room parsed = VPraserUtils.getRealtimeRoom(STATUS, false, "", false);
        Parcel parcel = Parcel.obtain();
        parsed.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without it createFromParcel would read from the end of
        // what was just written.
        parcel.setDataPosition(0);
        Room room = RoomEntity.CREATOR.createFromParcel(parcel);

        assertEquals("r7", room.getRoomId());
        // Lookups ignore case: the player id "P2" matches "p2", and "R7_P1" below finds Ann's
        // participant id "r7_p1".
        assertEquals("r7_p2", room.getParticipantId("P2"));
        // 2 is r7_p1's "status" value in the room's participant list.
        assertEquals(2, room.getParticipantStatus("r7_p1"));
        assertEquals("Bob", room.getParticipant("p2").getDisplayName());
        assertEquals("Ann", room.getParticipant("R7_P1").getDisplayName());
        // Counts the two entries in the room's own participants list, not the one-item list at the
        // top of the message.
        assertEquals(2, room.getParticipantIds().size());
        assertNull(room.getParticipantId("nobody"));
        // An unknown participant id gives status 0, and an unknown player id gives a null
        // participant id.
        assertEquals(0, room.getParticipantStatus("r7_p9"));
    }
}

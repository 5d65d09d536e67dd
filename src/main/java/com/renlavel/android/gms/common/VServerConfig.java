/*
 * Holds six connection strings that are set once through the constructor and read back through
 * getters, with no setters. getCNE and isCNE both treat null and empty as "no value".
 */
package com.renlavel.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

public class VServerConfig implements Parcelable
{


    private String ip = "";
    private String port = "";
    private String clientid = "";
    private String realtimeroomid = "";
    private String currentParticipantid = "";
    private String cne = "";
    public String getClientid()
    {
        return this.clientid;
    }
    public String getAddress(){
        return this.ip;
    }
    public String getIdentifier(){
        return this.port;
    }
    public String getRoom(){
        return this.realtimeroomid;
    }
    public String getCNE(){
        // Returns "" rather than null, so callers get a non-null string even when the constructor
        // was passed null.
        if (null != cne && !cne.equals(""))
            return this.cne;
        else
            return "";
    }
    public boolean isCNE(){
        return ( null != cne && !cne.equals(""));
    }
	public String getParticipantID(){
		return this.currentParticipantid;
		
	}

    /**
     * Every field takes the argument as given, including null, so the "" initial values above are
     * always replaced.
     */
    public VServerConfig(String _Address, String _Identifier, String _clientid, String _roomid,String _currentParticipantid,String CNE)
    {
        ip = _Address;
        port = _Identifier;
        clientid = _clientid;
        realtimeroomid = _roomid;
        currentParticipantid = _currentParticipantid;
        cne = CNE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

package com.quavera.fmpdb;

import java.io.InputStream;

/**
 * The ServerConnection interface provides a connection to the FileMaker
 * server so that requests can be created.
 */
public interface ServerConnection
{

    public abstract void disconnect()
        throws FMPException;

    public abstract void setRequestHeader(String header, String value)
        throws FMPException;

    /**
     * RecordRequest uses this for its separate metadata lookup.
     */
    public abstract FMPCommand createRequest()
        throws FMPException;
    
    public abstract ServerInfo getServerInfo()
        throws FMPException;

    /**
     * The URL the connection was opened with, also the XML parser's system id.
     */
    public abstract String getUrl()
        throws FMPException;

    public abstract String getRequestUrl()
        throws FMPException;

    public abstract boolean isClosed()
        throws FMPException;

    /**
     * BackgroundTask buffers the returned stream and closes it itself.
     */
    public abstract InputStream openStream(String query)
        throws FMPException;

}

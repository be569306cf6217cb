package com.quavera.fmpdb;

/** 
 * The ServerInfo interface holds a collection of information
 * about a FileMaker Server.
 */
public interface ServerInfo
    
{

/**
 * Returns the server's product information as a one-row result set.
 *
 * @return Result set with one column per value.
 */
public FmpResultSource getProductInfo()

    throws FMPException;
    
    
/**
 * Returns the one catalog, the connection's request URL, as a result set.
 *
 * @return Result set of strings.
 */
public FmpResultSource getCatalogs()

    throws FMPException;    
    
/**
 * Returns the URL of the server, as the connection was opened.
 *
 * @return The server URL.
 */
public String getUrl()

    throws FMPException;    

    
/**
 * Returns the product name of the server.
 *
 * @return The product name.
 */
public String getProductName()

    throws FMPException;    

/**
 * Returns the connection this object belongs to.
 *
 * @return The ServerConnection object.
 */
public ServerConnection getConnection()
    
    throws FMPException;    


/**
 * Returns the version number of the server.
 *
 * @return The version number.
 */
public int getVersion()
    
    throws FMPException;    
    /**
 * Returns the metadata of the specified layout.
 *
 * @param database Database in which the layout resides.
 * @param layout Layout whose metadata you want.
 *
 * @return A FMPLayoutMetaData object.
 */
public FMPLayoutMetaData getLayoutMetaData(String database, String layout)

    throws FMPException;    

    
/**
 * Returns the layouts in the specified database.
 *
 * @param database Database whose layouts you want to retrieve.
 *
 * @return Result set of strings.
 */
public FmpResultSource getLayouts(String database)
    
    throws FMPException;    

    
   
/**
 * Returns the fields of the specified database, one row each.
 *
 * @param database Database whose fields you want to retrieve.
 *
 * @return Result set of name, type name, empty-ok and max repeat.
 */
public FmpResultSource getFields(String database)
    
    throws FMPException;    

    
/**
 * Returns the scripts in the specified database.
 *
 * @param database Database whose scripts you want to retrieve.
 *
 * @return Result set of strings.
 */
public FmpResultSource getScripts(String database)
    
    throws FMPException;    

    
    
/**
 * Returns the separator between a catalog and a name.
 *
 * @return The separator string.
 */
public String getCatalogSeparator()

    throws FMPException;    


 /**
 * Returns the table names as a result set.
 *
 * @return Result set of strings.
 */

public FmpResultSource getTableNames()

    throws FMPException;  

}

/*
 * Unchecked exception for a malformed host-and-port path, or for a config file that could not be
 * read or written.
 */
package com._1c.installer.chassis.app.support;

class ChassisAppConfigHostAndPortManagerException extends RuntimeException {

    ChassisAppConfigHostAndPortManagerException(String msg, Throwable cause) {
        super(msg, cause);
    }
    
    ChassisAppConfigHostAndPortManagerException(String msg) {
        super(msg);
    }
}

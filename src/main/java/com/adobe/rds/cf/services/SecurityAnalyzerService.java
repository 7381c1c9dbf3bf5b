/*
 * Sends every security analyzer command as a SECURITYANALYZER RDS request and returns the raw byte
 * reply. ExecuteRDSCommand only chooses the argument layout: scan uses COMMAND, PATH and RECURSE,
 * while status, result, cancel and clean use COMMAND and ID. Unknown bytes throw RDSException
 * using the admin API invalid-command message key.
 */
package com.adobe.rds.cf.services;

import com.adobe.rds.core.RDSException;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.services.AbstractRDSService;

import java.util.Map;
import java.util.Vector;

public class SecurityAnalyzerService extends AbstractRDSService  {

    private static final String RDS_COMMAND_STRING_SECURITYANALYZER = "SECURITYANALYZER";

    public static final byte COMMAND_SECURITY_ANALYZER_SCAN = 0;
    public static final byte COMMAND_SECURITY_ANALYZER_STATUS = 1;
    public static final byte COMMAND_SECURITY_ANALYZER_RESULT = 2;
    public static final byte COMMAND_SECURITY_ANALYZER_CANCEL = 3;
    public static final byte COMMAND_SECURITY_ANALYZER_CLEAN = 4;

    public static final String PATH = "PATH";
    public static final String RECURSE = "RECURSE";
    public static final String ID = "ID";
    public static final String COMMAND = "COMMAND";

    @Override
    public byte[] ExecuteRDSCommand(RDSServer server, byte command, Map parameters) {
        Vector orderedParameters;
        // The command byte itself is not sent. It only picks the layout, and the first argument
        // that goes out is the map's COMMAND entry.
        switch(command) {
        case COMMAND_SECURITY_ANALYZER_SCAN:
            orderedParameters = parametersForScan(parameters);
            break;
        case COMMAND_SECURITY_ANALYZER_STATUS:
        case COMMAND_SECURITY_ANALYZER_RESULT:
        case COMMAND_SECURITY_ANALYZER_CANCEL:
        case COMMAND_SECURITY_ANALYZER_CLEAN:
            orderedParameters = parametersForOthers(parameters);
            break;
        default:
            throw new RDSException(Messages.getString("AdminAPIService.InvalidCommand", Byte.toString(command)));
        }
        return executeRDSCommandForByteArray(RDS_COMMAND_STRING_SECURITYANALYZER, server, orderedParameters);
    }

    /**
     * Two slots; an absent ID key yields null in the second position.
     */
    private Vector parametersForOthers(Map parameters) {
        Vector orderedParameters = new Vector(2);
        orderedParameters.add(parameters.get(COMMAND));
        orderedParameters.add(parameters.get(ID));
        return orderedParameters;
    }
    
    /**
     * Scan arguments are positional: command, path, then the recursion flag, each null when its
     * key is absent.
     */
    private Vector parametersForScan(Map parameters) {
        Vector orderedParameters = new Vector(3);
        orderedParameters.add(parameters.get(COMMAND));
        orderedParameters.add(parameters.get(PATH));
        orderedParameters.add(parameters.get(RECURSE));
        return orderedParameters;
    }
}

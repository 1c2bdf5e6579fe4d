/*
 * Holds an integer error code and message, and renders them, plus any extras entries, as one
 * readable string.
 */
package net.vallara.autopilot.util;

import java.util.Map;

public class AutopilotError
{
    private int errorCode;
    private String errorMessage;
    private Map<String,Object> extras;

    public AutopilotError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder(String.format("ErrorCode:[%s] ErrorMessage:[%s]", errorCode, errorMessage) );
        // Each extras entry adds its own line, e.g. code 3 with extra "k"=5 gives the
        // "ErrorCode:[3] ErrorMessage:[...]" header followed by "Key:[k]--->[5]".
        if(extras != null && !extras.isEmpty())
        {
           for(Map.Entry<String, Object> entry: extras.entrySet())
           {
               stringBuilder.append("\nKey:[").append(entry.getKey()).append("]--->[")
                       .append(entry.getValue()).append("]");
           }
        }
        return stringBuilder.toString();
    }
}

package com.vallevel.service.userdirectory;

/**
 * Told of the end of a user-directory command it registered for: the command, its return code
 * and its answer.
 */
public interface IUserDirectoryListener {

    void onUserCommand(String command, int returnCode, String returnValue);
}

package com.ss.android.application.social;

/**
 * Posted after the account's name, avatar or description were saved on the server.
 */
public class AccountInfoUpdatedEvent {
}

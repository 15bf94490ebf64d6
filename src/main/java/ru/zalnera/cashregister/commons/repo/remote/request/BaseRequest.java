/*
 * Request class with no fields or methods of its own.
 */
package ru.zalnera.cashregister.commons.repo.remote.request;

public class BaseRequest {
}

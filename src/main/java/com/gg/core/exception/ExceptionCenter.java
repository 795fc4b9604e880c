package com.gg.core.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * Ends a request with the given HTTP status and message.
 */
public class ExceptionCenter extends ResponseStatusException {

    /**
     * Spring turns the status into the response status when this leaves a handler.
     */
    public ExceptionCenter(HttpStatus status, String message) {
        super(status, message);
    }

}

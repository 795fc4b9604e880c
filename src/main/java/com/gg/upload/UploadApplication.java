/*
 * Boots the Spring application and exposes one POST endpoint. The endpoint hands the raw servlet
 * request to the upload service and returns the service's list unchanged as the response body.
 */
package com.gg.upload;

import com.gg.core.exception.ExceptionCenter;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Starts the service and takes uploads at POST /upload.
 */
@SpringBootApplication
@RestController
public class UploadApplication {

    @Autowired
    private UploadService uploadService;

    public static void main(String[] args) {
        SpringApplication.run(UploadApplication.class, args);
    }

    /**
     * 上传多个文件
     */
    @PostMapping("/upload")
    public List<Object> upload(HttpServletRequest request) throws ExceptionCenter {
        // The whole request is passed on, so the service decides how to read the parts. An
        // ExceptionCenter it throws ends the request with that exception's status and message.
        return uploadService.uploadMultipleFiles(request);
    }

}

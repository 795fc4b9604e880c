/*
 * Holds the upload directory and public file URL prefix taken from the file.uploadDir and file.url
 * configuration properties, and hands the directory to the storage service.
 */
package com.gg.upload;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FileStorageProperties {

    @Value("${file.uploadDir}")
    private String uploadDir;

    @Value("${file.url}")
    private String url;


    public String getUploadDir() {
        return uploadDir;
    }

    public void setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
    }

}

/*
 * Saves uploaded multipart files in the configured upload directory under a random UUID name that
 * keeps the original extension. The constructor resolves and creates the directory once, and
 * storeFile then streams each file into it and returns only the generated name. Each failure
 * surfaces as an ExceptionCenter with an internal-server-error status.
 */
package com.gg.upload;

import com.gg.core.exception.ExceptionCenter;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileStorageService {

    private final Path fileStorageLocation;

    /**
     * 创建文件存放的文件夹
     */
    public FileStorageService(FileStorageProperties fileStorageProperties) throws ExceptionCenter {
        // Making the path absolute and normalized means a relative setting resolves against the
        // working directory, and later resolve calls build on this fixed base.
        this.fileStorageLocation = Paths.get(fileStorageProperties.getUploadDir())
                .toAbsolutePath().normalize();

        try {
            // Missing parent folders are created too, and an existing directory is left as it is.
            Files.createDirectories(this.fileStorageLocation);
        } catch (Exception ex) {
            throw new ExceptionCenter(HttpStatus.INTERNAL_SERVER_ERROR, "创建文件目录异常");
        }
    }

    /**
     * 存储文件
     */
    public String storeFile(MultipartFile file) throws ExceptionCenter {
        // 清理文件的路径
        String originFileName = StringUtils.cleanPath(file.getOriginalFilename());
        // 保留原文件的扩展名，没有扩展名时为空
        int dotIndex = originFileName.indexOf(".");
        // The extension starts at the first dot, so "report.tar.gz" becomes "<uuid>.tar.gz", and a
        // name with no dot becomes the bare UUID.
        String fileName = UUID.randomUUID() + (dotIndex >= 0 ? originFileName.substring(dotIndex) : "");
        // 文件名具有无效的字符异常
        if (originFileName.contains("..")) {
            // Rejects any original name containing two dots in a row, such as "a..b.txt", before
            // anything is written.
            throw new ExceptionCenter(HttpStatus.INTERNAL_SERVER_ERROR,
                    "文件名无效：" + originFileName);
        }
        try (InputStream inputStream = file.getInputStream()) {
            Path targetLocation = this.fileStorageLocation.resolve(fileName);
            Files.copy(inputStream, targetLocation, StandardCopyOption.REPLACE_EXISTING);
            // Callers get the bare generated name and join it to the directory or URL prefix
            // themselves.
            return fileName;
        } catch (Exception ex) {
            // Any failure while opening or copying the stream becomes this error, which names the
            // original file.
            throw new ExceptionCenter(HttpStatus.INTERNAL_SERVER_ERROR,
                    "无法保存" + originFileName + ",请重试");
        }
    }

}

/*
 * Handles multi-file upload requests by passing each file in a multipart request to
 * FileStorageService and describing the result as a map of id, names, public URL, content type and
 * size. uploadMultipleFiles walks every form field and every file under it in order. saveFile
 * rejects empty files before storing them.
 */
package com.gg.upload;

import com.gg.core.exception.ExceptionCenter;
import com.gg.core.util.ParamUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Service
public class UploadService {

    @Value("${file.uploadDir}")
    private String filePath;

    @Value("${file.url}")
    private String fileUrl;


    @Autowired
    private FileStorageService fileStorageService;


    /**
     * 上传多个文件
     */
    public List<Object> uploadMultipleFiles(HttpServletRequest httpServletRequest) throws ExceptionCenter {
        CommonsMultipartResolver multipartResolver = new
                CommonsMultipartResolver(httpServletRequest.getServletContext());
        List<Object> retList = new ArrayList<>();

        // For a request that is not multipart, the loop is skipped and an empty list comes back.
        if (multipartResolver.isMultipart(httpServletRequest)) {
            // The local resolver only decides whether the request is multipart, so this cast needs
            // the incoming request to already be a MultipartHttpServletRequest.
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) httpServletRequest;
            Iterator<String> fileNames = multipartRequest.getFileNames();

            while (fileNames.hasNext()) {
                // Every file of the field is saved, so several files may share one field name.
                for (MultipartFile multipartFile : multipartRequest.getFiles(fileNames.next())) {
                    // An empty file throws here and ends the whole request, and files saved before
                    // it stay on disk.
                    retList.add(saveFile(multipartFile));
                }
            }
        }
        return retList;
    }


    /**
     * 保存文件
     */
    public Object saveFile(MultipartFile file) throws ExceptionCenter {
        if (file.isEmpty()) {
            throw new ExceptionCenter(HttpStatus.INTERNAL_SERVER_ERROR, "文件不能为空");
        }

        // The original name is cleaned here only for the response, because storeFile cleans it
        // again for its own checks.
        String originFileName = StringUtils.cleanPath(file.getOriginalFilename());
        String fileName = fileStorageService.storeFile(file);
        String fileFullPath = filePath + fileName;
        // The prefix is joined with no separator, so the configured URL must end with one.
        String fileFullUrl = fileUrl + fileName;
        // The text before the first dot is the UUID, because a UUID has no dots, so
        // "<uuid>.tar.gz" gives "<uuid>".
        String id = fileName.split("[.]")[0];
        // url and thumbUrl carry the same public URL, and status is always "done".
        return ParamUtil.arrayToMap(null,
                "id", id,
                "name", fileName,
                "originFileName", originFileName,
                "status", "done",
                "thumbUrl", fileFullUrl,
                "url", fileFullUrl,
                "type", file.getContentType(),
                "size", file.getSize());
    }

}

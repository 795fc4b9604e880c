/*
 * Runs the service on a random port and checks uploads end to end through real multipart posts.
 * Files are stored in a temporary directory. That directory is static so the dynamic property
 * source can point file.uploadDir at it before the context starts. Each test builds a body through
 * post, then checks the response and, where files are stored, the disk and the /files/ URLs. The
 * cases are several stored files, an empty file, a name containing "..", and a body that is not
 * multipart.
 */
package com.gg.upload;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UploadApplicationTest {

    @TempDir
    static Path uploadDir;

    @DynamicPropertySource
    static void uploadDir(DynamicPropertyRegistry registry) {
        // Registered before the context is built, so the service sees the temporary directory; the
        // value ends in "/".
        registry.add("file.uploadDir", () -> uploadDir + "/");
    }

    @Autowired
    private TestRestTemplate rest;

    private static ByteArrayResource file(String name, String content) {
        // ByteArrayResource reports no filename on its own; overriding getFilename gives the part
        // a filename so it is sent as a file.
        return new ByteArrayResource(content.getBytes()) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    private <T> ResponseEntity<T> post(Class<T> type, Object... fieldFiles) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // Arguments alternate field name and value; repeating a name, as "b" below, adds a second
        // part under the same field.
        for (int i = 0; i < fieldFiles.length; i += 2) {
            body.add((String) fieldFiles[i], fieldFiles[i + 1]);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return rest.postForEntity("/upload", new HttpEntity<>(body, headers), type);
    }

    @Test
    void storesEveryFileAndListsIt() throws Exception {
        List<Map<String, Object>> list = post(List.class,
                "a", file("x.txt", "hello"), "b", file("y.tar.gz", "packed"), "b", file("z", "plain")).getBody();

        // Each row holds the original name, the content and the expected suffix. The stored name
        // must be the id plus that suffix, so y.tar.gz keeps ".tar.gz" and z gets "".
        String[][] expected = {{"x.txt", "hello", ".txt"}, {"y.tar.gz", "packed", ".tar.gz"}, {"z", "plain", ""}};
        assertThat(list).hasSize(expected.length);
        for (int i = 0; i < expected.length; i++) {
            Map<String, Object> entry = list.get(i);
            String name = (String) entry.get("name");
            assertThat(name).isEqualTo(entry.get("id") + expected[i][2]);
            assertThat(entry).containsEntry("originFileName", expected[i][0])
                    .containsEntry("status", "done")
                    .containsEntry("size", expected[i][1].length())
                    .containsKey("type");
            assertThat((String) entry.get("url")).endsWith("/files/" + name)
                    .isEqualTo(entry.get("thumbUrl"));
            // The same content must be both on disk under the stored name and served back at
            // /files/ plus that name.
            assertThat(Files.readString(uploadDir.resolve(name))).isEqualTo(expected[i][1]);
            assertThat(rest.getForObject("/files/" + name, String.class)).isEqualTo(expected[i][1]);
        }
    }

    @Test
    void refusesEmptyFile() {
        ResponseEntity<String> response = post(String.class, "a", file("x.txt", ""));

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(response.getBody()).contains("文件不能为空");
    }

    @Test
    void refusesNameWithDotDot() throws Exception {
        // Counts the directory entries first, so the last check shows the rejected upload added
        // nothing there.
        long before = Files.list(uploadDir).count();
        ResponseEntity<String> response = post(String.class, "a", file("../evil.txt", "x"));

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(response.getBody()).contains("文件名无效：../evil.txt");
        assertThat(Files.list(uploadDir).count()).isEqualTo(before);
    }

    @Test
    void answersEmptyListWhenNotMultipart() {
        // A plain text body carries no file parts, so the answer is an empty JSON array rather
        // than an error.
        assertThat(rest.postForObject("/upload", "plain", String.class)).isEqualTo("[]");
    }

}

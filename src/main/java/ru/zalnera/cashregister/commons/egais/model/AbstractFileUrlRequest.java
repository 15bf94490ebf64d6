/*
 * Base for requests that upload an XML-serialized object as a multipart file and read back a
 * UrlResponse. getBody writes the request data to a temporary file in the user's home folder, may
 * also write a copy to a debug folder named by a system property, and wraps the file as a form
 * part. buildResult parses the reply and never throws. clean deletes the temporary file when
 * deleteTempFile is set. tmpFile is set only by getBody, so clean does nothing until a body has
 * been built.
 */
package ru.zalnera.cashregister.commons.egais.model;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.egais.exception.BodyCreateException;

public abstract class AbstractFileUrlRequest<Request extends SimpleXmlMarker>
        extends AbstractXmlRequest<Request, UrlResponse> {

    /**
     * When this system property is set and non-empty, it names the folder that receives a copy of
     * each request.
     */
    private static final String DEBUG_FOLDER_PROPERTY = "ru.zalnera.cashregister.commons.egais" +
            ".model.debug_folder";
    private static final String FILE_PREFIX = "utm_";
    private static final String FILE_TYPE = "xml_file";

    private final Request request;
    private final String fileName;
    private final String address;
    private final boolean deleteTempFile;

    /**
     * Holds the file from the latest getBody until clean clears it.
     */
    private File tmpFile;


    protected AbstractFileUrlRequest(Request request, @NotNull String fileName, @NotNull String address, boolean deleteTempFile) {
        // true makes the serializer write an XML prolog before the content.
        super(true);
        log.debug("Creating");
        this.request = request;
        this.fileName = fileName;
        this.address = address;
        this.deleteTempFile = deleteTempFile;
    }


    @Override
    public Request getRequestData() {
        return request;
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    public RequestBody getBody() {
        log.debug("Calling getBody method");

        try {
            Request requestData = getRequestData();

            // fileName becomes the suffix of the temp name, for example "utm_" plus random digits
            // plus "Cheque.xml".
            tmpFile = File.createTempFile(FILE_PREFIX, fileName, new File(System.getProperty("user.home")));
            serializer.write(requestData, tmpFile);

            // The debug copy is written after the temp file. If it fails, the general catch below
            // reports it as a serialization problem.
            writeToDebug(requestData);

            return new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(FILE_TYPE, fileName, RequestBody.create(XML, tmpFile))
                    .build();
        } catch (IOException e) {
            // An IOException, whether from creating or writing the file, is reported as a
            // temp-file problem. Every other exception is reported as a serialization problem.
            // Both are rethrown unchecked.
            String err = "Ошибка создания тела запроса. Проблема с созданием временного файла";
            log.error(err, e);
            throw new BodyCreateException(err, e);
        } catch (Exception e) {
            String err = "Ошибка создания тела запроса. Проблема с сериализацией запроса";
            log.error(err, e);
            throw new BodyCreateException(err, e);

        }
    }

    @Override
    public UrlResponse buildResult(okhttp3.Response response) {
        log.debug("calling buildResult method");
        String responseStr = null;
        try {
            // If reading the body fails, responseStr stays null and the generic message becomes
            // the error. If only parsing fails, the raw body text becomes the error.
            responseStr = response.body().string();
            return serializer.read(UrlResponse.class, responseStr);
        } catch (Exception e) {
            String err = "Error occurred when try to serialize response.";
            log.error(err, e);
            UrlResponse result = new UrlResponse();
            result.setError(responseStr == null ? err : responseStr);
            return result;
        }
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void clean() {
        log.debug("Calling clean method");
        // Setting tmpFile to null lets clean be called again without effect. When deleteTempFile
        // is false, the file stays on disk.
        if (deleteTempFile && tmpFile != null) {
            tmpFile.delete();
            tmpFile = null;
        }
    }

    private void writeToDebug(Request requestData) throws Exception {
        String debugFolder = System.getProperty(DEBUG_FOLDER_PROPERTY);
        if (debugFolder != null && !debugFolder.isEmpty()) {
            // Names resolve only to the minute, so two requests in the same minute write to the
            // same debug file and the later one replaces it.
            String fileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm").format(new Date()) + ".xml";
            File debugFile = new File(new File(debugFolder), fileName);
            serializer.write(requestData, debugFile);
        }
    }
}

/*
 * Describes one backup, either a local File or a record known by id and creation info. The File
 * form reads name, date and time from the file's last-modified stamp. The other forms store the
 * strings they are given. The int form keeps a database version in idBackup as text, and the
 * String-id form keeps it in fileId.
 */
package mic.app.gastosdiarios.models;

import java.io.File;
import java.sql.Date;
import java.sql.Time;

public class ModelFileBackup {

    private File file;
    private String fileName;
    private String fileDate;
    private String fileTime;
    private String fileFormat;
    private String idBackup;
    private String dateCreated;
    private String createdIn;
    private boolean isFile = false;
    private String fileId;

    /**
     * Converts lastModified once each into a date and a time. A file that does not exist has
     * lastModified 0, so it shows the epoch in the default time zone.
     */
    public ModelFileBackup(File file, String format) {
        Date dateFile = new Date(file.lastModified());
        Time timeFile = new Time(file.lastModified());

        this.file = file;
        this.fileName = file.getName();
        // java.sql.Date prints as yyyy-mm-dd and java.sql.Time as hh:mm:ss.
        this.fileDate = dateFile.toString();
        this.fileTime = timeFile.toString();
        this.fileFormat = format;
    }

    /**
     * Leaves file, fileName and fileFormat null, and isFile false.
     */
    public ModelFileBackup(String idBackup, String dateCreated, String createdIn) {
        this.idBackup = idBackup;
        this.dateCreated = dateCreated;
        this.createdIn = createdIn;
    }

    public ModelFileBackup(String idBackup, String dateCreated, String createdIn, boolean isFile) {
        this.idBackup = idBackup;
        this.dateCreated = dateCreated;
        this.createdIn = createdIn;
        this.isFile = isFile;
    }

    /**
     * fileTime is "" rather than null here, and file stays null.
     */
    public ModelFileBackup(String fileName, String fileDate, String format, int versionDB) {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileTime = "";
        this.fileFormat = format;
        // The version number becomes a string, so getIdBackup returns "7" for version 7.
        this.idBackup = String.valueOf(versionDB);
    }

    /**
     * The id goes into fileId, not idBackup, which stays null.
     */
    public ModelFileBackup(String fileName, String fileDate, String format, String idFile) {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileTime = "";
        this.fileFormat = format;
        this.fileId = idFile;
    }

    public String getCreatedIn() {
        return createdIn;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public File getFile() {
        return file;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileTime() {
        return fileTime;
    }

    public String getIdBackup() {
        return idBackup;
    }

    public boolean isFile() {
        return isFile;
    }
}

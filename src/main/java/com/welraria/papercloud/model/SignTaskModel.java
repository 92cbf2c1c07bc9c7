/*
 * A Serializable tree of one task, its operations and each operation's files, built from the
 * nested OperationListDTO and FileListDTO classes. The task and each file get a random UUID string
 * when created, and setters can replace it. A file can also carry a rendered Bitmap, which is kept
 * only in memory and dropped by Java serialization. Every other member is a plain field whose
 * getter and setter store and return the value unchanged.
 */
package com.welraria.papercloud.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class SignTaskModel implements Serializable {

    /**
     * The field initializer sets this on each new instance. Java deserialization restores the
     * stored value from the stream instead of generating a new one.
     */
    private String taskUUID = UUID.randomUUID().toString();
    private String structureName;
    private String structureClassName;
    private String engineeringPosition;
    /**
     * This is null until setOperationList is called; nothing here creates an empty list.
     */
    private List<OperationListDTO> operationList;

    public String getTaskUUID() {
        return taskUUID;
    }

    public void setTaskUUID(String taskUUID) {
        this.taskUUID = taskUUID;
    }

    public String getStructureName() {
        return structureName;
    }

    public void setStructureName(String structureName) {
        this.structureName = structureName;
    }

    public String getStructureClassName() {
        return structureClassName;
    }

    public void setStructureClassName(String structureClassName) {
        this.structureClassName = structureClassName;
    }

    public String getEngineeringPosition() {
        return engineeringPosition;
    }

    public void setEngineeringPosition(String engineeringPosition) {
        this.engineeringPosition = engineeringPosition;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this model.
     */
    public List<OperationListDTO> getOperationList() {
        return operationList;
    }

    public void setOperationList(List<OperationListDTO> operationList) {
        this.operationList = operationList;
    }

    /**
     * Groups the files of one named operation within the task.
     */
    public static class OperationListDTO implements Serializable {

        private String operationName;
        private List<FileListDTO> fileList;

        public String getOperationName() {
            return operationName;
        }

        public void setOperationName(String operationName) {
            this.operationName = operationName;
        }

        public List<FileListDTO> getFileList() {
            return fileList;
        }

        public void setFileList(List<FileListDTO> fileList) {
            this.fileList = fileList;
        }

        public static class FileListDTO implements Serializable {

            private String taskId;
            private String fileName;
            private String templateCode;
            private int pageNum;
            private String pdfPath;


            /**
             * Transient because Bitmap is not Serializable. Without it, serializing a file that
             * holds a bitmap would throw NotSerializableException. After deserialization this
             * field is null.
             */
            private transient Bitmap bitmap = null;

            /**
             * Each file gets its own random id, separate from the enclosing task's taskUUID.
             */
            private String tempTaskUUID = UUID.randomUUID().toString();

            private String keySn;

            /**
             * finishFileName and filePath are plain strings that callers set; nothing here derives
             * them from fileName or pdfPath.
             */
            private String finishFileName;
            private String filePath;

            /**
             * This field is public and also reachable through getIsHide and setIsHide. It is 0
             * until set.
             */
            public int isHide = 0;


            public int getIsHide() {
                return isHide;
            }

            public void setIsHide(int isHide) {
                this.isHide = isHide;
            }

            public int getPageNum() {
                return pageNum;
            }

            public void setPageNum(int pageNum) {
                this.pageNum = pageNum;
            }

            public String getPdfPath() {
                return pdfPath;
            }

            public void setPdfPath(String pdfPath) {
                this.pdfPath = pdfPath;
            }

            public Bitmap getBitmap() {
                return bitmap;
            }

            public void setBitmap(Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            public String getTaskId() {
                return taskId;
            }

            public void setTaskId(String taskId) {
                this.taskId = taskId;
            }

            public String getFileName() {
                return fileName;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }


            public String getFinishFileName() {
                return finishFileName;
            }

            public void setFinishFileName(String finishFileName) {
                this.finishFileName = finishFileName;
            }

            public String getFilePath() {
                return filePath;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
            }

            public String getTemplateCode() {
                return templateCode;
            }

            public void setTemplateCode(String templateCode) {
                this.templateCode = templateCode;
            }

            public String getTempTaskUUID() {
                return tempTaskUUID;
            }

            public void setTempTaskUUID(String tempTaskUUID) {
                this.tempTaskUUID = tempTaskUUID;
            }

            public String getKeySn() {
                return keySn;
            }

            public void setKeySn(String keySn) {
                this.keySn = keySn;
            }
        }
    }
}

/*
 * A Serializable tree describing one task: structure and section fields at the top, then a list of
 * OperationListDTO entries, each holding a list of FileListDTO entries. The JSONField annotation
 * on the file bitmap prepares the tree for fastjson. That bitmap is left out of both fastjson
 * output and Java serialization, so it lives only in memory. All other members are plain fields
 * whose getters and setters store and return values unchanged.
 */
package com.welraria.papercloud.model;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class TaskModel implements Serializable {

    /**
     * The task-level id, changed only through setUuId. Nothing here generates it, unlike the
     * random taskUUID in SignTaskModel.
     */
    private String uuId;
    /**
     * Codes and names for the structure, its class, the bid section, construction unit,
     * engineering position, laboratory and kilometer stone, all stored as plain strings.
     */
    private String structureCode;
    private String structureName;
    private String structureClassCode;
    private String structureClassName;
    private String bidSection;
    private String bidSectionName;
    private String constructionUnit;
    private String engineeringPosition;
    private String laboratoryName;
    private String kilometerStoneCode;

    /**
     * Extra fields that TaskFileModel declares with the same names and types.
     */
    private String engineerName;
    private String equipment;
    private String sectionJlId;
    private String jlDeptName;
    private String engineeringPosition35;
    private String projectDirector;


    /**
     * This is null until setOperationList is called.
     */
    private List<OperationListDTO> operationList;

    public String getProjectDirector() {
        return projectDirector;
    }

    public void setProjectDirector(String projectDirector) {
        this.projectDirector = projectDirector;
    }

    public String getEngineeringPosition35() {
        return engineeringPosition35;
    }

    public void setEngineeringPosition35(String engineeringPosition35) {
        this.engineeringPosition35 = engineeringPosition35;
    }

    public String getJlDeptName() {
        return jlDeptName;
    }

    public void setJlDeptName(String jlDeptName) {
        this.jlDeptName = jlDeptName;
    }

    public String getSectionJlId() {
        return sectionJlId;
    }

    public void setSectionJlId(String sectionJlId) {
        this.sectionJlId = sectionJlId;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getEngineerName() {
        return engineerName;
    }

    public void setEngineerName(String engineerName) {
        this.engineerName = engineerName;
    }

    public String getUuId() {
        return uuId;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public String getStructureCode() {
        return structureCode;
    }

    public void setStructureCode(String structureCode) {
        this.structureCode = structureCode;
    }

    public String getStructureName() {
        return structureName;
    }

    public void setStructureName(String structureName) {
        this.structureName = structureName;
    }

    public String getStructureClassCode() {
        return structureClassCode;
    }

    public void setStructureClassCode(String structureClassCode) {
        this.structureClassCode = structureClassCode;
    }

    public String getStructureClassName() {
        return structureClassName;
    }

    public void setStructureClassName(String structureClassName) {
        this.structureClassName = structureClassName;
    }

    public String getBidSection() {
        return bidSection;
    }

    public void setBidSection(String bidSection) {
        this.bidSection = bidSection;
    }

    public String getBidSectionName() {
        return bidSectionName;
    }

    public void setBidSectionName(String bidSectionName) {
        this.bidSectionName = bidSectionName;
    }

    public String getConstructionUnit() {
        return constructionUnit;
    }

    public void setConstructionUnit(String constructionUnit) {
        this.constructionUnit = constructionUnit;
    }

    public String getEngineeringPosition() {
        return engineeringPosition;
    }

    public void setEngineeringPosition(String engineeringPosition) {
        this.engineeringPosition = engineeringPosition;
    }

    public String getLaboratoryName() {
        return laboratoryName;
    }

    public void setLaboratoryName(String laboratoryName) {
        this.laboratoryName = laboratoryName;
    }

    public String getKilometerStoneCode() {
        return kilometerStoneCode;
    }

    public void setKilometerStoneCode(String kilometerStoneCode) {
        this.kilometerStoneCode = kilometerStoneCode;
    }

    /**
     * Returns the stored list itself, so callers that add or remove operations through it change
     * this task.
     */
    public List<OperationListDTO> getOperationList() {
        return operationList;
    }

    public void setOperationList(List<OperationListDTO> operationList) {
        this.operationList = operationList;
    }

    /**
     * One operation of the task, identified by operationNo and operationName, together with its
     * files.
     */
    public static class OperationListDTO implements Serializable {

        private String operationNo;
        private String operationName;
        private List<FileListDTO> fileList;

        public String getOperationNo() {
            return operationNo;
        }

        public void setOperationNo(String operationNo) {
            this.operationNo = operationNo;
        }

        public String getOperationName() {
            return operationName;
        }

        public void setOperationName(String operationName) {
            this.operationName = operationName;
        }

        /**
         * Returns the stored file list itself, not a copy. It is null until setFileList is called.
         */
        public List<FileListDTO> getFileList() {
            return fileList;
        }

        public void setFileList(List<FileListDTO> fileList) {
            this.fileList = fileList;
        }

        /**
         * One file of an operation. Its fields match the file-level fields of TaskFileModel by
         * name and type.
         */
        public static class FileListDTO implements Serializable {

            private String taskId;
            private String fileName;

            private String fileCode;
            private String templateCode;
            /**
             * sort, isFinish, pageCount and canDo are ints that read as 0 when they were never
             * set.
             */
            private int sort;
            private int isFinish;
            private String createUsers;
            private String templateId;
            private int pageCount;
            /**
             * The page size is kept as doubles, with no unit fixed here; both are 0.0 until set.
             */
            private double pageWidth;
            private double pageHeight;
            private String startPageAddress;
            private int canDo;
            private String keySn;
            /**
             * serialize = false stops fastjson from writing the bitmap. transient stops Java
             * serialization from trying to write a Bitmap, which is not Serializable and would
             * throw NotSerializableException. The field is public and has no accessors, so callers
             * read and assign it directly.
             */
            @JSONField(serialize = false)
            public transient Bitmap bitmap = null;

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

            public String getFileCode() {
                return fileCode;
            }

            public void setFileCode(String fileCode) {
                this.fileCode = fileCode;
            }

            public String getTemplateCode() {
                return templateCode;
            }

            public void setTemplateCode(String templateCode) {
                this.templateCode = templateCode;
            }

            public int getSort() {
                return sort;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }

            public int getIsFinish() {
                return isFinish;
            }

            public void setIsFinish(int isFinish) {
                this.isFinish = isFinish;
            }

            public String getCreateUsers() {
                return createUsers;
            }

            public void setCreateUsers(String createUsers) {
                this.createUsers = createUsers;
            }

            public String getTemplateId() {
                return templateId;
            }

            public void setTemplateId(String templateId) {
                this.templateId = templateId;
            }

            public int getPageCount() {
                return pageCount;
            }

            public void setPageCount(int pageCount) {
                this.pageCount = pageCount;
            }

            public double getPageWidth() {
                return pageWidth;
            }

            public void setPageWidth(double pageWidth) {
                this.pageWidth = pageWidth;
            }

            public double getPageHeight() {
                return pageHeight;
            }

            public void setPageHeight(double pageHeight) {
                this.pageHeight = pageHeight;
            }

            public String getStartPageAddress() {
                return startPageAddress;
            }

            public void setStartPageAddress(String startPageAddress) {
                this.startPageAddress = startPageAddress;
            }

            public int getCanDo() {
                return canDo;
            }

            public void setCanDo(int canDo) {
                this.canDo = canDo;
            }

            /**
             * keySn is stored per file here; SignTaskModel's files and FinishResultModel also
             * carry a keySn string.
             */
            public String getKeySn() {
                return keySn;
            }

            public void setKeySn(String keySn) {
                this.keySn = keySn;
            }
        }
    }
}

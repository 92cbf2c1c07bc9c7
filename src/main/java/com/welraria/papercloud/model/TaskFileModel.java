/*
 * A Serializable flat record for one file. It holds in a single object the structure, operation
 * and file fields that TaskModel spreads across its task, OperationListDTO and FileListDTO levels.
 * It adds a list of PagesDTO entries plus selection and signing flags. Every member is a plain
 * field with a getter and setter, with no checks or derived values, so unset strings stay null,
 * ints 0 and doubles 0.0.
 */
package com.welraria.papercloud.model;

import java.io.Serializable;
import java.util.List;

public class TaskFileModel implements Serializable {

    /**
     * Structure-level fields, named as in TaskModel. They hold whatever strings are set, with no
     * format checks.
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
     * Operation-level fields, named as in TaskModel.OperationListDTO.
     */
    private String operationNo;
    private String operationName;
    /**
     * From here to templateId, every field matches a field of
     * TaskModel.OperationListDTO.FileListDTO by name and type.
     */
    private String taskId;
    private String fileName;
    private String fileCode;
    private String templateCode;
    private int sort;
    private int isFinish;
    private String keySn;
    private int pageCount;
    /**
     * The page size is stored as doubles, and no unit is fixed here.
     */
    private double pageWidth;
    private double pageHeight;
    /**
     * This is kept as a String and is not parsed into a number here.
     */
    private String startPageAddress;
    private int canDo;
    /**
     * The isReissue and setReissue accessors expose this as the bean property reissue rather than
     * isReissue.
     */
    private boolean isReissue;
    private String createUsers;
    private String templateId;
    /**
     * A separate id from taskId, changed only through setUuId. isSign is an int flag that is 0
     * until set.
     */
    private String uuId;
    private int isSign;

    /**
     * Extra descriptive fields that TaskModel also declares with the same names and types.
     */
    private String engineerName;
    private String equipment;
    private String sectionJlId;
    private String jlDeptName;
    private String engineeringPosition35;
    private String projectDirector;

    /**
     * 是否勾选文件
     */
    private int isCheck;

    /**
     * Returns 0 until setIsCheck is called, because int fields start at 0.
     */
    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * This is null until setPages is called. Each entry pairs a pageId with an originalPage number
     * and a currentPage number.
     */
    private List<PagesDTO> pages;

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

    /**
     * isSign is independent of isFinish and isCheck; no setter here changes any of the others.
     */
    public int getIsSign() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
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

    /**
     * isFinish is an int rather than a boolean, so a value that was never set reads as 0.
     */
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

    /**
     * pageCount is independent of the size of pages; neither setter updates the other.
     */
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

    /**
     * canDo is an int and reads as 0 when it was never set.
     */
    public int getCanDo() {
        return canDo;
    }

    public void setCanDo(int canDo) {
        this.canDo = canDo;
    }

    /**
     * Returns the reissue flag, which is false by default.
     */
    public boolean isReissue() {
        return isReissue;
    }

    public void setReissue(boolean reissue) {
        isReissue = reissue;
    }

    public String getKeySn() {
        return keySn;
    }

    public void setKeySn(String keySn) {
        this.keySn = keySn;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this model.
     */
    public List<PagesDTO> getPages() {
        return pages;
    }

    public void setPages(List<PagesDTO> pages) {
        this.pages = pages;
    }

    /**
     * One page entry of this file. Both page numbers are ints and default to 0.
     */
    public static class PagesDTO implements Serializable {

        private String pageId;
        private int originalPage;
        private int currentPage;

        public String getPageId() {
            return pageId;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public int getOriginalPage() {
            return originalPage;
        }

        public void setOriginalPage(int originalPage) {
            this.originalPage = originalPage;
        }

        /**
         * currentPage is set separately from originalPage; nothing here keeps the two equal or
         * ordered.
         */
        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }
    }
}

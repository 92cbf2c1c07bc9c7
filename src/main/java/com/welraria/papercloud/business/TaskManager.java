/*
 * Fetches the user's signing tasks from the server and keeps two static caches shared across the
 * app. taskUnionModels holds one wrapper per task, marked as reissue or not. taskFileModelList
 * flattens those wrappers into one entry per unfinished file, copying task, operation and file
 * fields into each. getTaskList fills both caches, getListUserTaskNew patches one operation's file
 * list in the cached tasks and rebuilds the file cache, and getCurrentTask reads that file cache
 * by uuid and page address. The other methods are single requests through BusinessUtil.getString
 * that return its success flag or data parsed from it, and they leave both caches untouched.
 */
package com.welraria.papercloud.business;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.welraria.common.ZBFormUtil;
import com.welraria.httpclient.ZBParams;
import com.welraria.httpclient.ZBResultString;
import com.welraria.papercloud.model.TaskFileModel;
import com.welraria.papercloud.model.TaskModel;
import com.welraria.papercloud.model.TaskUnionModel;
import com.welraria.papercloud.model.TemplateMetadataModel;
import com.welraria.papercloud.model.UserSignModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TaskManager {
    /**
     * Flat list of unfinished files across all cached tasks, each tagged with its task's uuid. It
     * is cleared and rebuilt only after a successful getTaskList or getListUserTaskNew, and
     * getCurrentTask reads it.
     */
    public static List<TaskFileModel> taskFileModelList = new ArrayList<>();
    /**
     * One wrapper per fetched task, with reissue tasks ahead of regular ones. getTaskList clears
     * it before its request, so after a failed request this list is empty while taskFileModelList
     * still holds its old entries.
     */
    public static List<TaskUnionModel> taskUnionModels=new ArrayList<>();

    /**
     * Replaces both caches with the current user's tasks and returns nothing, so callers read the
     * static lists afterwards. The response's data object carries two arrays, reissueTasks and
     * tasks, and a null array is skipped.
     */
    public static void getTaskList(){
        taskUnionModels.clear();
        ZBParams params = new ZBParams();
        // currentUserInfo must already be set, since its login name is sent as userId.
        params.addBodyParam("userId",UserManager.currentUserInfo.getLoginName());
        // An empty operationNo is sent here, whereas getListUserTaskNew passes a specific one.
        params.addBodyParam("operationNo","");
        ZBResultString result = BusinessUtil.getString(BusinessType.getTaskList, params);
        if (result.isSuccess()) {
            JSONObject jsonObject=JSONObject.parseObject(result.getResult());
            // The data field is parsed again as an object that holds both task arrays.
            JSONObject jsonObject1=JSONObject.parseObject(jsonObject.getString("data"));
            List<TaskModel> taskModels=JSONObject.parseArray(jsonObject1.getString("tasks"),TaskModel.class);
            List<TaskModel> taskReModels=JSONObject.parseArray(jsonObject1.getString("reissueTasks"),TaskModel.class);
            if (taskReModels!=null&&taskReModels.size()>0){
                for (TaskModel taskModel:taskReModels){
                    // The uuid below indexes operation 0 and file 0, so a task lacking either is
                    // dropped here rather than failing later.
                    if (taskModel.getOperationList()==null||taskModel.getOperationList().size()==0){
                            continue;
                    }else{
                        if (taskModel.getOperationList().get(0).getFileList().size()==0){
                            continue;
                        }
                    }
                    TaskUnionModel taskUnionModel=new TaskUnionModel();
                    taskUnionModel.setTaskModel(taskModel);
                    taskUnionModel.setReissue(true);
                    LogUtils.e(taskUnionModel.getTaskModel().getEngineeringPosition35()+"////");
                    // Example: structureCode S1 with first file taskId 42 gives S1_bu_42. The same
                    // task in the regular list would get S1_yuan_42, so a reissue copy and a
                    // regular copy of one task get different uuids.
                    taskUnionModel.setUuid(taskModel.getStructureCode()+"_bu_"+taskModel.getOperationList().get(0).getFileList().get(0).getTaskId());
                    taskUnionModels.add(taskUnionModel);
                }
            }
            // Regular tasks are appended after the reissue ones, so reissue tasks come first in
            // the list.
            if (taskModels!=null&&taskModels.size()>0){
                for (TaskModel taskModel:taskModels){
                    if (taskModel.getOperationList()==null||taskModel.getOperationList().size()==0){
                        continue;
                    }else{
                        if (taskModel.getOperationList().get(0).getFileList().size()==0){
                            continue;
                        }
                    }
                    TaskUnionModel taskUnionModel=new TaskUnionModel();
                    taskUnionModel.setTaskModel(taskModel);
                    taskUnionModel.setReissue(false);
                    LogUtils.e(taskUnionModel.getTaskModel().getEngineeringPosition35()+"////");
                    taskUnionModel.setUuid(taskModel.getStructureCode()+"_yuan_"+taskModel.getOperationList().get(0).getFileList().get(0).getTaskId());
                    taskUnionModels.add(taskUnionModel);
                }
            }
            // The file cache is cleared only on success. The nested loops below visit every
            // operation of every kept task, not only the first one checked above.
            taskFileModelList.clear();
            if (taskUnionModels.size()>0){
                for (TaskUnionModel taskUnionModel:taskUnionModels){
                    for (TaskModel.OperationListDTO operationListDTO:taskUnionModel.getTaskModel().getOperationList()){
                        for (TaskModel.OperationListDTO.FileListDTO fileListDTO:operationListDTO.getFileList()){
                            // Finished files (isFinish 1) are not cached, so getCurrentTask cannot
                            // return them. A task whose files are all finished keeps its wrapper
                            // but gets no file entries.
                            if (fileListDTO.getIsFinish()==1){
                                continue;
                            }
                            // Each entry takes its task-level fields from the wrapper's TaskModel,
                            // its operation number and name from the current operation, and its
                            // page layout and template data from the file. It also carries the
                            // wrapper's uuid and reissue flag, so getCurrentTask can match it back
                            // to its task.
                            TaskFileModel taskFileModel=new TaskFileModel();
                            taskFileModel.setUuId(taskUnionModel.getUuid());
                            taskFileModel.setJlDeptName(taskUnionModel.getTaskModel().getJlDeptName());
                            taskFileModel.setSectionJlId(taskUnionModel.getTaskModel().getSectionJlId());
                            taskFileModel.setEngineerName(taskUnionModel.getTaskModel().getEngineerName());
                            taskFileModel.setReissue(taskUnionModel.isReissue());
                            taskFileModel.setEngineeringPosition35(taskUnionModel.getTaskModel().getEngineeringPosition35());
                            taskFileModel.setProjectDirector(taskUnionModel.getTaskModel().getProjectDirector());
                            taskFileModel.setEquipment(taskUnionModel.getTaskModel().getEquipment());
                            taskFileModel.setStructureCode(taskUnionModel.getTaskModel().getStructureCode());
                            taskFileModel.setStructureName(taskUnionModel.getTaskModel().getStructureName());
                            taskFileModel.setStructureClassCode(taskUnionModel.getTaskModel().getStructureClassCode());
                            taskFileModel.setStructureClassName(taskUnionModel.getTaskModel().getStructureClassName());
                            taskFileModel.setBidSection(taskUnionModel.getTaskModel().getBidSection());
                            taskFileModel.setBidSectionName(taskUnionModel.getTaskModel().getBidSectionName());
                            taskFileModel.setConstructionUnit(taskUnionModel.getTaskModel().getConstructionUnit());
                            taskFileModel.setEngineeringPosition(taskUnionModel.getTaskModel().getEngineeringPosition());
                            taskFileModel.setLaboratoryName(taskUnionModel.getTaskModel().getLaboratoryName());
                            taskFileModel.setKilometerStoneCode(taskUnionModel.getTaskModel().getKilometerStoneCode());
                            taskFileModel.setOperationNo(operationListDTO.getOperationNo());
                            taskFileModel.setOperationName(operationListDTO.getOperationName());
                            taskFileModel.setTaskId(fileListDTO.getTaskId());
                            taskFileModel.setFileName(fileListDTO.getFileName());
                            taskFileModel.setFileCode(fileListDTO.getFileCode());
                            taskFileModel.setTemplateId(fileListDTO.getTemplateId());
                            taskFileModel.setSort(fileListDTO.getSort());
                            taskFileModel.setIsFinish(fileListDTO.getIsFinish());
                            taskFileModel.setPageCount(fileListDTO.getPageCount());
                            taskFileModel.setPageWidth(fileListDTO.getPageWidth());
                            taskFileModel.setPageHeight(fileListDTO.getPageHeight());
                            taskFileModel.setStartPageAddress(fileListDTO.getStartPageAddress());
                            taskFileModel.setCanDo(fileListDTO.getCanDo());
                            taskFileModel.setTemplateCode(fileListDTO.getTemplateCode());
                            taskFileModel.setCreateUsers(fileListDTO.getCreateUsers());
                            taskFileModelList.add(taskFileModel);
                        }
                    }
                }
            }

        }
    }

    /**
     * Refreshes one operation of one cached regular task and then rebuilds the file cache. It
     * returns true whenever the request succeeds, even if no cached task or operation matched.
     * Reissue wrappers are never patched. From the response, only the first task's first operation
     * is read.
     */
    public static boolean getListUserTaskNew(String structureCode,String operationNo) {
        ZBParams params = new ZBParams();
        params.addBodyParam("userId",UserManager.currentUserInfo.getLoginName());
        params.addBodyParam("structureCode",structureCode);
        params.addBodyParam("operationNo",operationNo);
        ZBResultString result = BusinessUtil.getString(BusinessType.getListUserTaskNew, params);
        if (result.isSuccess()) {
            JSONObject jsonObject=JSONObject.parseObject(result.getResult());
            JSONObject jsonObject1=JSONObject.parseObject(jsonObject.getString("data"));
            List<TaskModel> taskModels=JSONObject.parseArray(jsonObject1.getString("tasks"),TaskModel.class);
            // findAny picks one regular wrapper with this structureCode. If several share the
            // code, only that one is updated.
            TaskUnionModel taskUnionModel = taskUnionModels.stream()
                    .filter(o -> o.getTaskModel().getStructureCode().equals(structureCode)&&!o.isReissue()).findAny().orElse(null);
            if (taskUnionModel!=null&&taskUnionModel.getTaskModel()!=null){
                // Within the chosen task, the operation is matched by operationNo.
                TaskModel.OperationListDTO operationListDTO = taskUnionModel.getTaskModel().getOperationList().stream()
                        .filter(o -> o.getOperationNo().equals(operationNo)).findAny().orElse(null);
                if(operationListDTO==null){
                    // a cached task without this operation is left as it is
                }else if(taskModels!=null&&taskModels.size()>0&&taskModels.get(0).getOperationList()!=null&&taskModels.get(0).getOperationList().size()>0){
                    // The cached operation's file list is replaced wholesale with the fetched one,
                    // so files no longer reported drop out of the cache.
                    operationListDTO.setFileList(taskModels.get(0).getOperationList().get(0).getFileList());
                }else{
                    // An empty or missing response clears the operation's files instead of keeping
                    // the old ones.
                    operationListDTO.setFileList(new ArrayList<>());
                }
            }
            // The file cache is rebuilt from every cached task below, as getTaskList builds it.
            taskFileModelList.clear();
            if (taskUnionModels.size()>0){
                for (TaskUnionModel taskUnionModel2:taskUnionModels){
                    for (TaskModel.OperationListDTO operationListDTO:taskUnionModel2.getTaskModel().getOperationList()){
                        for (TaskModel.OperationListDTO.FileListDTO fileListDTO:operationListDTO.getFileList()){
                            if (fileListDTO.getIsFinish()==1){
                                continue;
                            }
                            TaskFileModel taskFileModel=new TaskFileModel();
                            taskFileModel.setUuId(taskUnionModel2.getUuid());
                            taskFileModel.setJlDeptName(taskUnionModel2.getTaskModel().getJlDeptName());
                            taskFileModel.setSectionJlId(taskUnionModel2.getTaskModel().getSectionJlId());
                            taskFileModel.setEngineerName(taskUnionModel2.getTaskModel().getEngineerName());
                            taskFileModel.setReissue(taskUnionModel2.isReissue());
                            taskFileModel.setEngineeringPosition35(taskUnionModel2.getTaskModel().getEngineeringPosition35());
                            taskFileModel.setProjectDirector(taskUnionModel2.getTaskModel().getProjectDirector());
                            taskFileModel.setEquipment(taskUnionModel2.getTaskModel().getEquipment());
                            taskFileModel.setStructureCode(taskUnionModel2.getTaskModel().getStructureCode());
                            taskFileModel.setStructureName(taskUnionModel2.getTaskModel().getStructureName());
                            taskFileModel.setStructureClassCode(taskUnionModel2.getTaskModel().getStructureClassCode());
                            taskFileModel.setStructureClassName(taskUnionModel2.getTaskModel().getStructureClassName());
                            taskFileModel.setBidSection(taskUnionModel2.getTaskModel().getBidSection());
                            taskFileModel.setBidSectionName(taskUnionModel2.getTaskModel().getBidSectionName());
                            taskFileModel.setConstructionUnit(taskUnionModel2.getTaskModel().getConstructionUnit());
                            taskFileModel.setEngineeringPosition(taskUnionModel2.getTaskModel().getEngineeringPosition());
                            taskFileModel.setLaboratoryName(taskUnionModel2.getTaskModel().getLaboratoryName());
                            taskFileModel.setKilometerStoneCode(taskUnionModel2.getTaskModel().getKilometerStoneCode());
                            taskFileModel.setOperationNo(operationListDTO.getOperationNo());
                            taskFileModel.setOperationName(operationListDTO.getOperationName());
                            taskFileModel.setTaskId(fileListDTO.getTaskId());
                            taskFileModel.setFileName(fileListDTO.getFileName());
                            taskFileModel.setFileCode(fileListDTO.getFileCode());
                            taskFileModel.setTemplateId(fileListDTO.getTemplateId());
                            taskFileModel.setSort(fileListDTO.getSort());
                            taskFileModel.setIsFinish(fileListDTO.getIsFinish());
                            taskFileModel.setPageCount(fileListDTO.getPageCount());
                            taskFileModel.setPageWidth(fileListDTO.getPageWidth());
                            taskFileModel.setPageHeight(fileListDTO.getPageHeight());
                            taskFileModel.setStartPageAddress(fileListDTO.getStartPageAddress());
                            taskFileModel.setCanDo(fileListDTO.getCanDo());
                            taskFileModel.setTemplateCode(fileListDTO.getTemplateCode());
                            taskFileModel.setCreateUsers(fileListDTO.getCreateUsers());
                            taskFileModelList.add(taskFileModel);
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * Fetches tasks matching an operation, structure name and structure class into a new list. It
     * uses the same reissue-first order and uuid scheme as getTaskList. The shared caches are not
     * touched, so these results never reach getCurrentTask. A failed request yields an empty list,
     * not null.
     */
    public static List<TaskUnionModel> getHistoryTaskList(String operationNo,String structureName,String structureClassCode){
        List<TaskUnionModel> taskUnionModels1=new ArrayList<>();
        ZBParams params = new ZBParams();
        // userId is left out when the login name is null, but currentUserInfo itself must already
        // be set.
        if (UserManager.currentUserInfo.getLoginName()!=null){
            params.addBodyParam("userId",UserManager.currentUserInfo.getLoginName());
        }
        params.addBodyParam("operationNo",operationNo);
        params.addBodyParam("structureName",structureName);
        params.addBodyParam("structureClassCode",structureClassCode);
        ZBResultString result = BusinessUtil.getString(BusinessType.getHistoryTaskList, params);
        if (result.isSuccess()) {
            JSONObject jsonObject=JSONObject.parseObject(result.getResult());
            JSONObject jsonObject1=JSONObject.parseObject(jsonObject.getString("data"));
            List<TaskModel> taskModels=JSONObject.parseArray(jsonObject1.getString("tasks"),TaskModel.class);
            List<TaskModel> taskReModels=JSONObject.parseArray(jsonObject1.getString("reissueTasks"),TaskModel.class);
            // As in getTaskList, tasks with no operations, or whose first operation has no files,
            // are skipped, since the uuid reads the first file.
            if (taskReModels!=null&&taskReModels.size()>0){
                for (TaskModel taskModel:taskReModels){
                    if (taskModel.getOperationList()==null||taskModel.getOperationList().size()==0||taskModel.getOperationList().get(0).getFileList().size()==0){
                        continue;
                    }
                    TaskUnionModel taskUnionModel=new TaskUnionModel();
                    taskUnionModel.setTaskModel(taskModel);
                    taskUnionModel.setReissue(true);
                    taskUnionModel.setUuid(taskModel.getStructureCode()+"_bu_"+taskModel.getOperationList().get(0).getFileList().get(0).getTaskId());
                    taskUnionModels1.add(taskUnionModel);
                }
            }
            if (taskModels!=null&&taskModels.size()>0){
                for (TaskModel taskModel:taskModels){
                    if (taskModel.getOperationList()==null||taskModel.getOperationList().size()==0||taskModel.getOperationList().get(0).getFileList().size()==0){
                        continue;
                    }
                    TaskUnionModel taskUnionModel=new TaskUnionModel();
                    taskUnionModel.setTaskModel(taskModel);
                    taskUnionModel.setReissue(false);
                    taskUnionModel.setUuid(taskModel.getStructureCode()+"_yuan_"+taskModel.getOperationList().get(0).getFileList().get(0).getTaskId());
                    taskUnionModels1.add(taskUnionModel);
                }
            }
        }
        return  taskUnionModels1;
    }

    /**
     * Returns the cached unfinished files of the task with this uuid that fall on the given page
     * address. It returns null when the file cache is empty, and an empty list when the cache has
     * entries but none match, so callers must handle both cases.
     */
    public static List<TaskFileModel> getCurrentTask(String pageAddress, String uuid) {
        LogUtils.a(uuid);
        List<TaskFileModel> taskFileModels=new ArrayList<>();
        if (taskFileModelList!=null&&taskFileModelList.size()>0){
           List<TaskFileModel> models = taskFileModelList.stream()
                    .filter(o -> o.getUuId().equals(uuid)).collect(Collectors.toList());
           for (TaskFileModel taskFileModel:models){
               // Files for which GetPageNum returns -1 for this page address are left out. Any
               // other value keeps the file.
               int page= ZBFormUtil.GetPageNum(taskFileModel.getStartPageAddress(),taskFileModel.getPageCount(),pageAddress);
               if (page!=-1){
                    LogUtils.a(taskFileModel.getStartPageAddress(),taskFileModel.getPageCount(),pageAddress);
                    taskFileModels.add(taskFileModel);
               }
           }
            LogUtils.a(taskFileModels.size()+"");
           return taskFileModels;
        }
        return null;
    }



    /**
     * Loads the metadata list for a template whose id is sent as a URL parameter. It returns the
     * parsed data array on success and null on failure.
     */
    public static List<TemplateMetadataModel> getTemplateMetadata(String templateId) {
        ZBParams params = new ZBParams();
        params.addUrlParam("templateId",templateId);
        ZBResultString result = BusinessUtil.getString(BusinessType.getTemplateMetadata, params);
        if (result.isSuccess()) {
            JSONObject jsonObject=JSONObject.parseObject(result.getResult());
            return JSONObject.parseArray(jsonObject.getString("data"),TemplateMetadataModel.class);
        } else {
            return null;
        }
    }


    /**
     * Signs one task page at position (x, y) and also sends timeX and timeY, where signTask sends
     * an image instead. It returns only whether the server reported success. The key serial number
     * is sent both as username and as keySN. The sign password is the one UserManager stored for
     * the current user, or an empty string if none is stored.
     */
    public static boolean signTaskNew(UserSignModel userSignModel, TaskFileModel taskModel,int pageIndex, double x, double y,double timeX,double timeY) {
        ZBParams params = new ZBParams();
        params.addBodyParam("username",userSignModel.getKeySN());
        params.addBodyParam("signPwd",UserManager.getUserSignPwd());
        params.addBodyParam("signName",userSignModel.getSignName());
        params.addBodyParam("taskId",taskModel.getTaskId());
        LogUtils.a("任务id",taskModel.getTaskId());
        params.addBodyParam("signPage",pageIndex);
        params.addBodyParam("x",x);
        params.addBodyParam("y",y);
        params.addBodyParam("timeX",timeX);
        params.addBodyParam("timeY",timeY);
        params.addBodyParam("signSN",userSignModel.getSignSN());
        params.addBodyParam("keySN",userSignModel.getKeySN());
        params.addBodyParam("unitName",userSignModel.getUnitName());
        ZBResultString result = BusinessUtil.getString(BusinessType.taskSign, params);
        if (result.isSuccess()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts to the same taskSign endpoint with the same fields as signTaskNew, except that it
     * sends signImg in place of timeX and timeY.
     */
    public static boolean signTask(UserSignModel userSignModel, TaskFileModel taskModel,int pageIndex, double x, double y,String signImg) {
        ZBParams params = new ZBParams();
        params.addBodyParam("username",userSignModel.getKeySN());
        params.addBodyParam("signPwd",UserManager.getUserSignPwd());
        params.addBodyParam("signName",userSignModel.getSignName());
        params.addBodyParam("taskId",taskModel.getTaskId());
        LogUtils.a("任务id",taskModel.getTaskId());
        params.addBodyParam("signPage",pageIndex);
        params.addBodyParam("x",x);
        params.addBodyParam("y",y);
        params.addBodyParam("signImg",signImg);
        params.addBodyParam("signSN",userSignModel.getSignSN());
        params.addBodyParam("keySN",userSignModel.getKeySN());
        params.addBodyParam("unitName",userSignModel.getUnitName());
        ZBResultString result = BusinessUtil.getString(BusinessType.taskSign, params);
        if (result.isSuccess()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks a task finished on the server with the given gpsInfo string. The caches are not
     * updated, so the cached file entry keeps its old isFinish until the tasks are fetched again.
     */
    public static boolean finishTask(String taskId, String gpsInfo) {
        ZBParams params = new ZBParams();
        params.addBodyParam("taskId",taskId);
        params.addBodyParam("gpsInfo",gpsInfo);
        ZBResultString result = BusinessUtil.getString(BusinessType.finishTask, params);
        if (result.isSuccess()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches one task by id and parses the data object directly into a TaskFileModel. It returns
     * null on failure.
     */
    public static TaskFileModel getTaskMessage(String taskId){
        ZBParams params = new ZBParams();
        params.addUrlParam("taskId",taskId);
        ZBResultString result = BusinessUtil.getString(BusinessType.getTaskMessage, params);
        if (result.isSuccess()) {
            JSONObject jsonObject=JSONObject.parseObject(result.getResult());
            return JSONObject.parseObject(jsonObject.getString("data"),TaskFileModel.class);
        } else {
            return null;
        }
    }

    /**
     * Asks the server to copy page originalPage of a task and returns only the success flag.
     */
    public static boolean copyTaskPage(String taskId, int originalPage) {
        ZBParams params = new ZBParams();
        params.addBodyParam("taskId",taskId);
        params.addBodyParam("originalPage",originalPage);
        ZBResultString result = BusinessUtil.getString(BusinessType.copyTaskPage, params);
        if (result.isSuccess()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes a page whose id is sent as a URL parameter. The result is only the success flag.
     */
    public static boolean deleteTaskPage(String pageId) {
        ZBParams params = new ZBParams();
        params.addUrlParam("pageId",pageId);
        ZBResultString result = BusinessUtil.getString(BusinessType.deleteTaskPage, params);
        if (result.isSuccess()) {
            JSONObject jsonObject=JSONObject.parseObject(result.getResult());
            return true;
        } else {
            return false;
        }
    }
}

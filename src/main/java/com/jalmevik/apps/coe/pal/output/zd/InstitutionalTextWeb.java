/*
 * Exports regulation documents (repositories whose method id is control.policy) as zip archives
 * for download, either as a generated Word report per policy or as the raw file uploaded on the
 * policy's attachment shape. Each public zip method reads the matching repository rows and creates
 * a timestamped folder under the dc.path tmp area. It then calls a per-policy export method for
 * each row, compresses the folder into a zip inside it and returns a portal download URL for that
 * zip. For a report, the per-policy method resolves a file name from model properties, gets the
 * template data from getData and builds the document in createDoc, then copies it into the zip
 * folder and, in exportText, records the outcome in BO_ACT_TEXT_DERIVATION. The instance field
 * indexMap is shared by every export call on one object, so file names are de-duplicated across
 * everything that one instance exports.
 */
package com.jalmevik.apps.coe.pal.output.zd;

import com.actionsoft.apps.coe.pal.pal.output.extend.GenerLogExd;
import com.actionsoft.apps.coe.pal.pal.output.extend.OutputAppManager;
import com.actionsoft.apps.coe.pal.pal.output.util.OutputExcelUtil;
import com.actionsoft.apps.coe.pal.pal.output.util.OutputWordUtil;
import com.actionsoft.apps.coe.pal.pal.repository.PALRepositoryQueryAPIManager;
import com.actionsoft.apps.coe.pal.pal.repository.cache.PALRepositoryPropertyCache;
import com.actionsoft.apps.coe.pal.pal.repository.designer.util.CoeDesignerUtil;
import com.actionsoft.apps.coe.pal.pal.repository.model.PALRepositoryModel;
import com.actionsoft.apps.coe.pal.pal.repository.model.PALRepositoryPropertyModel;
import com.actionsoft.apps.coe.pal.pal.repository.upfile.dao.UpFileDao;
import com.actionsoft.apps.coe.pal.pal.repository.upfile.model.UpfileModel;
import com.actionsoft.apps.coe.pal.system.property.CoePropertyUtil;
import com.actionsoft.apps.resource.plugin.profile.DCPluginProfile;
import com.actionsoft.bpms.bo.engine.BO;
import com.actionsoft.bpms.bpmn.engine.model.run.delegate.ProcessInstance;
import com.actionsoft.bpms.commons.database.RowMap;
import com.actionsoft.bpms.commons.mvc.view.ActionWeb;
import com.actionsoft.bpms.server.DispatcherRequest;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.server.conf.server.AWSServerConf;
import com.actionsoft.bpms.server.fs.DCContext;
import com.actionsoft.bpms.server.fs.dc.DCProfileManager;
import com.actionsoft.bpms.server.fs.dc.DCUtil;
import com.actionsoft.bpms.util.DBSql;
import com.actionsoft.bpms.util.UUIDGener;
import com.actionsoft.bpms.util.UtilFile;
import com.actionsoft.bpms.util.UtilString;
import com.actionsoft.sdk.local.SDK;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalmevik.apps.coe.pal.output.zd.util.PrReportComment;
import com.jalmevik.apps.coe.pal.output.zd.util.ReportRepositoryCompare;
import com.sini.com.spire.doc.Body;
import com.sini.com.spire.doc.Document;
import com.sini.com.spire.doc.DocumentObject;
import com.sini.com.spire.doc.FileFormat;
import com.sini.com.spire.doc.HeaderFooter;
import com.sini.com.spire.doc.PageSetup;
import com.sini.com.spire.doc.Section;
import com.sini.com.spire.doc.Table;
import com.sini.com.spire.doc.TableRow;
import com.sini.com.spire.doc.documents.BuiltinStyle;
import com.sini.com.spire.doc.documents.HorizontalAlignment;
import com.sini.com.spire.doc.documents.PageOrientation;
import com.sini.com.spire.doc.documents.Paragraph;
import com.sini.com.spire.doc.documents.TableRowHeightType;
import com.sini.com.spire.doc.documents.VerticalAlignment;
import com.sini.com.spire.doc.fields.TextRange;
import com.sini.com.spire.doc.formatting.CharacterFormat;
import com.sini.com.spire.doc.formatting.ParagraphFormat;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.IOUtils;

/**
 * Keeps _uc and indexMap between calls; a new instance starts with no used file names, so two
 * instances can produce the same name in separate zips.
 */
public class InstitutionalTextWeb extends ActionWeb {
	
	/**
	 * User context from the constructor; the DCContexts of the per-policy output folders are built
	 * with it, while the zip download context uses getContext() and createDoc and upfileText use
	 * the request's user context.
	 */
	UserContext _uc;
	
	/**
	 * Used only to log each resolved Word file name.
	 */
	GenerLogExd log = new GenerLogExd();
	
	/** 一次导出中已用的文件名及其序号，同名文件加"(n)" */
	Map<String, Integer> indexMap = new HashMap<>();
	
	/**
	 * Passes uc on to ActionWeb and also keeps it in _uc for the per-policy DC contexts.
	 */
	public InstitutionalTextWeb(UserContext uc) {
		super(uc);
		this._uc = uc;
	}
	
	/**
	 * WordprocessingML fragment that closes the current text, run and paragraph and opens a new
	 * paragraph and run in 宋体 at size 21 half-points. Placed inside a run's text in the XML
	 * template, it breaks the text into a new paragraph at that point.
	 */
	private final String WRAPSTRING = "</w:t></w:r></w:p><w:p><w:pPr><w:keepNext w:val=\"off\"/><w:keepLines w:val=\"off\"/><w:pageBreakBefore w:val=\"off\"/><w:widowControl/><w:kinsoku/><w:wordWrap/><w:overflowPunct/><w:topLinePunct w:val=\"off\"/><w:autoSpaceDE/><w:autoSpaceDN/><w:adjustRightInd/><w:snapToGrid/><w:spacing w:line=\"240\" w:line-rule=\"auto\"/><w:ind w:left=\"0\" w:right=\"0\" w:right-chars=\"0\" w:first-line=\"0\" w:first-line-chars=\"0\"/><w:jc w:val=\"both\"/><w:textAlignment w:val=\"auto\"/><w:outlineLvl w:val=\"9\"/><w:rPr><w:rFonts w:ascii=\"宋体\" w:h-ansi=\"宋体\" w:fareast=\"宋体\" w:cs=\"宋体\" w:hint=\"fareast\"/><w:color w:val=\"auto\"/><w:sz w:val=\"21\"/><w:sz-cs w:val=\"21\"/><w:lang w:val=\"EN-US\"/></w:rPr></w:pPr><w:r><w:rPr><w:rFonts w:ascii=\"宋体\" w:h-ansi=\"宋体\" w:fareast=\"宋体\" w:cs=\"宋体\" w:hint=\"fareast\"/><w:color w:val=\"auto\"/><w:sz w:val=\"21\"/><w:sz-cs w:val=\"21\"/><w:lang w:val=\"EN-US\"/></w:rPr><w:t>";
	
	/**
	 * 批量导出所有制度的正文，打包为zip
	 * @return zip下载地址
	 */
	public String systemManualTextExport() {
		OutputAppManager.getProfileName("");
		// No workspace or status filter, so the run covers every control.policy row; each row
		// supplies ID, WSID, PLNAME and PLVER to exportText.
		List<RowMap> policyMap = DBSql.getMaps("SELECT * FROM APP_ACT_COE_PAL_REPOSITORY WHERE PLMETHODID='control.policy'  "); // 所有的制度
		String downUrl = "";
				Date date = new Date();
				// The pattern uses hh, so the stamp in the zip name is on a 12-hour clock; the
				// folder itself is kept apart by the millisecond value in times.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
				// Names the working folder zip<times> and later the download context, so runs
				// started in different milliseconds get separate folders.
				long times = System.currentTimeMillis();
				
				String zipName = "批量下载正文导出" + dateFormat.format(date) + ".zip";
				// Layout is
				// <dc.path>/com.jalmevik.user.apps.coe.pal.output.zd/tmp/grouppackage/zip<times>/,
				// and the zip itself is later written inside this same folder.
				String targetDir = AWSServerConf.getProperty("dc.path")+ File.separator +"com.jalmevik.user.apps.coe.pal.output.zd"+File.separator+"tmp/grouppackage/zip"+times+"/"; //目标目录
				File targetFileDir = new File(targetDir);
				if(!targetFileDir.exists()){
					targetFileDir.mkdirs();
				}
				
				// Policies are exported one after another. Exceptions inside exportText's try are
				// caught there and recorded, so one failing policy does not stop the loop.
				for(int i=0;i<policyMap.size();i++) {
					exportText(policyMap.get(i).getString("ID"),policyMap.get(i).getString("WSID"),policyMap.get(i).getString("PLNAME"),policyMap.get(i).getString("PLVER"),zipName,times,targetDir,targetFileDir);
				}
				try {
					// The whole folder is compressed into a zip placed inside it, and every other
					// entry is then removed so only the zip remains there.
					UtilFile.zipCompress(targetDir, new File(targetDir+zipName));
					//删除文件夹下除zip外的所有文件
					File[] files = targetFileDir.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							if (name.equals(zipName)) {
								return false;
							} else {
								return true;
							}
						}
					});
					for(File file : files){
						try {
							// File.delete reports failure by returning false rather than throwing,
							// so a file that cannot be removed just stays in the folder.
							file.delete();
						} catch (Exception e) {
							//忽略删除失败
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Built on the tmp profile from the same grouppackage and zip<times> segments used
				// in targetDir, plus the zip name, to address the archive just written.
				DCContext zipDcContext = new DCContext(getContext(),DCProfileManager.getDCProfile("com.jalmevik.user.apps.coe.pal.output.zd", "tmp"),"com.jalmevik.user.apps.coe.pal.output.zd","grouppackage","zip" + times,zipName);
				// Strips the ./ from the relative download URL and prefixes the portal URL and
				// /r/.
				downUrl = SDK.getConfAPI().getPortalUrl() + "/r/"+zipDcContext.getDownloadURL().replace("./",""); 
				
		return downUrl;
	}
	
	/**
	 * 导出指定制度（逗号分隔的ID）的正文，打包为zip
	 * @return zip下载地址，未指定ID时为空串
	 */
	public String systemManualTextExportoOnce(String targetFileId) {
		OutputAppManager.getProfileName("");
		String downUrl = "";
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
				long times = System.currentTimeMillis();
				
				String zipName = "批量下载正文导出" + dateFormat.format(date) + ".zip";
				String targetDir = AWSServerConf.getProperty("dc.path")+ File.separator +"com.jalmevik.user.apps.coe.pal.output.zd"+File.separator+"tmp/grouppackage/zip"+times+"/"; //目标目录
				File targetFileDir = new File(targetDir);
				if(!targetFileDir.exists()){
					targetFileDir.mkdirs();
				}
				// The folder above is already created, so a null id list leaves an empty folder,
				// zips nothing and returns the empty string.
				if(targetFileId != null) {
					// Ids are split on commas without trimming, so "a, b" looks up " b" with its
					// leading space. Each id is checked again against control.policy, and ids that
					// match no row are skipped.
					String[] targetFileIdArray = targetFileId.split(",");
					for(int i=0;i<targetFileIdArray.length;i++) {
						RowMap policyMap = DBSql.getMap("SELECT * FROM APP_ACT_COE_PAL_REPOSITORY WHERE PLMETHODID='control.policy' AND ID=? ", targetFileIdArray[i]);
						if(policyMap != null) {
							// exportOnceText writes the documents but writes nothing to the BO
							// tables.
							exportOnceText(policyMap.getString("ID"),policyMap.getString("WSID"),policyMap.getString("PLNAME"),policyMap.getString("PLVER"),zipName,times,targetDir,targetFileDir);
						}
					}
					try {
						// Unlike the bulk export, the loose .doc files are not removed and stay
						// next to the zip in the folder.
						UtilFile.zipCompress(targetDir, new File(targetDir+zipName));
					} catch (Exception e) {
						e.printStackTrace();
					}
					DCContext zipDcContext = new DCContext(getContext(),DCProfileManager.getDCProfile("com.jalmevik.user.apps.coe.pal.output.zd", "tmp"),"com.jalmevik.user.apps.coe.pal.output.zd","grouppackage","zip" + times,zipName);
					downUrl = SDK.getConfAPI().getPortalUrl() + "/r/"+zipDcContext.getDownloadURL().replace("./",""); 
				}
		return downUrl;
	}
	
	public void exportText(String targetFileId, String wsId , String plname,String versionNumber,String zipName,long times,String targetDir,File targetFileDir) {
		// Created before the try, so every call opens a BO process instance, and the
		// BO_ACT_TEXT_DERIVATION records created below belong to it.
		ProcessInstance boProcessInstance = SDK.getProcessAPI().createBOProcessInstance("obj_c0fd5262f1c64df9ab5e725aae3eff2e", "admin", "正文导出");
		// Stays null until the name is resolved, so a failure before that point stores a null
		// FILENAME.
		String fileName = null;
		try {
			// Template file name, looked up by createDoc in the tempPath folder.
			String tempName = "制度-手册7.xml";
			// Relative to the server process's working directory; createDoc also loads its two
			// header/footer templates from here.
			String tempPath = "../apps/install/"+"com.jalmevik.user.apps.coe.pal.output.zd"+"/";
			
			// A fresh UUID on each call gives each policy's output its own DC folder, so repeated
			// runs never write into the same folder.
			String fileValue = UUIDGener.getUUID()+"_outputText";
			String sourceAppId = "com.jalmevik.user.apps.coe.pal.output.zd";
			// Only getPath() is used from this context, as the folder that receives fileName.doc.
			DCContext sourceDc = new DCContext(_uc, DCProfileManager.getDCProfile(sourceAppId,"output"), sourceAppId,wsId,fileValue,plname);
			
			String docPath = sourceDc.getPath();
			UtilFile upfileDir = new UtilFile(docPath);
			if (!upfileDir.exists()) {
				upfileDir.mkdirs();
			}
			
			// Fixed settings. orderNuberFirst makes createDoc renumber the shapes, and
			// reportNameIsItName is the name template resolved below. The whole object is passed
			// to getData and createDoc.
			JSONObject wizardJsonData = new JSONObject() ;
			wizardJsonData.put("orderNuberFirst",true);
			wizardJsonData.put("targetShape","");
			wizardJsonData.put("targetFileId",targetFileId);
			wizardJsonData.put("orderNametwo",false);
			wizardJsonData.put("reportNameIsItName","%fileName%_%fileVersion%"); 
			wizardJsonData.put("relationFileId",""); 
			wizardJsonData.put("isItReport",true); 
			
			String reportName = wizardJsonData.getString("reportNameIsItName");
			// indexMap lives for the whole export run, so a second policy of the same name and
			// version gets the "(n)" suffix instead of overwriting the first in the zip.
			
			PALRepositoryModel model= PALRepositoryQueryAPIManager.getInstance().queryPalRepositoryModelByPalId(targetFileId);
			if(null==model){
			}else {
			
				// The <modelId>_attr property holds a JSON array of {id, value} objects, and each
				// becomes a key of extendAttr. A missing or empty value, or the literal text
				// "null", leaves extendAttr empty.
				String json = CoePropertyUtil.getPropertyValue(model.getId()+"_attr");
				JSONObject extendAttr = new JSONObject();
				if (json == null || "".equals(json) || "null".equals(json)) {
					
				}else{
					JSONArray jsonArray = JSONArray.parseArray(json);
					for(int j =0;j<jsonArray.size();j++){
						JSONObject object = jsonArray.getJSONObject(j);
						extendAttr.put(object.getString("id"), object.get("value"));
					}
				}
				
				// Repository properties are put after the _attr values, so a property with the
				// same id overrides them.
				List<PALRepositoryPropertyModel> property = PALRepositoryPropertyCache.getPropertyByPlId(model.getId());//查询前台规则模型属性
				if (property!=null&&property.size()>0) {
					for(PALRepositoryPropertyModel pm : property){
						//版本处理
						if("P_versions".equals(pm.getPropertyId())){
							// The version text is cut to its first and last character: "12" gives
							// V1.2, "3" gives V3.0 and "105" gives V1.5.
							String plvers=model.getVersion()+"";
							String plver="";
							if (!"".equals(plvers)) {
								if(plvers.length()>1){
									plver = plvers.substring(0,1)+"."+plvers.substring(plvers.length()-1,plvers.length());
								}else{
									plver = plvers.substring(0,1)+".0";
								}
							}
							// The formatted version replaces whatever value the P_versions
							// property holds.
							extendAttr.put(pm.getPropertyId(), "V"+plver);
						}else{
						extendAttr.put(pm.getPropertyId(), pm.getPropertyValue());
					}
				   }	
				}
			
				// Without any %label% marker in the template, the name stays the raw template
				// text.
				List<String> reportNameLabels = OutputExcelUtil.string2label(reportName);
				String reportNameValue = reportName;
				if ( reportNameLabels.size()>0 ) {
					reportNameValue = OutputExcelUtil.label2value(model,extendAttr,null,reportName);
				}
				// Removes ? " / \ < > * | and : so the name can be used as a file name; for
				// example "A/B:1" becomes "AB1".
				reportNameValue=reportNameValue.replaceAll("[\\?\"/\\\\<>*\\|:]", "" );
				// Names longer than 255 characters are cut to 255 before ".doc" is appended.
				if (reportNameValue.length()>255) {
					reportNameValue = reportNameValue.substring(0,255);
				}
				
				String docName="";
				//如果已经存在此文件名，则序号+1
				if (indexMap.containsKey(reportNameValue)) {
					int index = indexMap.get(reportNameValue);
					index++;
					fileName = reportNameValue + "("+index+")";
					log.info("得到word名称为:"+fileName);
					// docName is the full path inside the DC folder; the bare fileName is reused
					// for the zip entry and the BO record.
					docName = docPath+fileName+".doc";
					
					indexMap.put(reportNameValue, index);
				}else {
					fileName = reportNameValue;
					log.info("得到word名称为:"+fileName);
					docName = docPath+fileName+".doc";
					indexMap.put(fileName, 1);
				}
				
				// getData returns null when the repository is missing, and then no document is
				// produced and nothing is recorded.
				JSONObject dataMap = getData(targetFileId,wizardJsonData,docPath,fileName); 
				System.out.println("dpcpath======="+docPath);
			    
				if(dataMap!=null) {
					// Renders, assembles and saves the report at docName; any exception skips the
					// copy and the BO update and goes to the catch.
					String filePath = createDoc(dataMap , tempPath , tempName, docName,wizardJsonData,targetFileId,docPath);
					// sourceDc2 shares profile, app, wsId and fileValue with sourceDc and differs
					// only in the file name, so it addresses the fileName.doc that createDoc
					// wrote under docPath. The copy into targetDir is read back through
					// DCUtil.decryptFile rather than straight off disk.
					DCContext sourceDc2 = new DCContext(_uc, DCProfileManager.getDCProfile(sourceAppId,"output"), sourceAppId,wsId,fileValue,fileName+".doc");
					// The zip entry takes the de-duplicated name, so policies with the same name
					// stay distinct in targetDir.
					File targetFile = new File(targetDir+fileName+".doc");
					if(!targetFile.exists()){
						// createNewFile only makes sure the file exists; the FileOutputStream
						// below truncates it in any case.
						targetFile.createNewFile();
					}
					// Both streams are closed by try-with-resources, also when the copy throws.
					try (OutputStream out = new FileOutputStream(targetFile);
					
					
					InputStream in = DCUtil.decryptFile(sourceDc2)) {
					if (in == null) {
						String msg = "+ dcContext.getFileName() + ";
						if( sourceDc.getDCMessage() != null)
							msg = sourceDc.getDCMessage().getMessage();
			          
					}
					IOUtils.copy(in,out  );
					}
					
					// createDoc either returns outFile.getPath() or throws, so this block always
					// runs after a successful render. A throw goes to the catch, which records
					// 下载失败.
					if(filePath!=null) {
						// Looks for an existing 上传成功 record of this policy.
						BO boActTextDerivation = SDK.getBOAPI().query("BO_ACT_TEXT_DERIVATION").addQuery("PALID=", targetFileId).addQuery("UPFILESTATE=","上传成功").detail();
						// With no such record, a new 下载成功 record is created with the resolved file
						// name, the PLVER value passed in and the policy name.
						if(boActTextDerivation == null) {
						BO bo = new BO();
						bo.set("PALID",targetFileId);
						bo.set("FILENAME",fileName);
						bo.set("VERSIONNUMBER",versionNumber);
						bo.set("UPFILESTATE","下载成功");
						bo.set("PALNAME",plname);
						SDK.getBOAPI().create("BO_ACT_TEXT_DERIVATION", bo, boProcessInstance.getId(), "");
						}else {
							// When a 上传成功 record exists, only an existing 下载失败 record of the
							// policy is switched to 下载成功; if there is none, nothing is written.
							BO bo = SDK.getBOAPI().query("BO_ACT_TEXT_DERIVATION").addQuery("PALID=", targetFileId).addQuery("UPFILESTATE=","下载失败").detail();
							if(bo != null) {
								bo.set("ID",bo.getId());
								bo.set("UPFILESTATE","下载成功");
								SDK.getBOAPI().update("BO_ACT_TEXT_DERIVATION",bo);
							}
							
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// A failure record is created only if the policy has no 下载失败 record yet, so repeated
			// failures keep the first record and its reason.
			BO boActTextDerivation = SDK.getBOAPI().query("BO_ACT_TEXT_DERIVATION").addQuery("PALID=", targetFileId).addQuery("UPFILESTATE=","下载失败").detail();
			if(boActTextDerivation == null) {
				BO bo = new BO();
				bo.set("PALID",targetFileId);
				bo.set("FILENAME",fileName);
				bo.set("VERSIONNUMBER",versionNumber);
				bo.set("UPFILESTATE","下载失败");
				bo.set("PALNAME",plname);
				// Exception.getMessage() can be null, and then the reason column receives null.
				bo.set("REASONSPROBLEM", e.getMessage());
				SDK.getBOAPI().create("BO_ACT_TEXT_DERIVATION", bo, boProcessInstance.getId(), "");
			}
		}
	}
	
	/**
	 * Same naming, rendering and copying as exportText, but nothing is written to the BO tables
	 * and errors are only printed.
	 */
	public void exportOnceText(String targetFileId, String wsId , String plname,String versionNumber,String zipName,long times,String targetDir,File targetFileDir) {
		// The process instance is created but not kept; no record in this method uses it.
		SDK.getProcessAPI().createBOProcessInstance("obj_c0fd5262f1c64df9ab5e725aae3eff2e", "admin", "正文导出");
		String fileName = null;
		try {
			String tempName = "制度-手册7.xml";
			String tempPath = "../apps/install/"+"com.jalmevik.user.apps.coe.pal.output.zd"+"/";
			
			String fileValue = UUIDGener.getUUID()+"_outputText";
			String sourceAppId = "com.jalmevik.user.apps.coe.pal.output.zd";
			DCContext sourceDc = new DCContext(_uc, DCProfileManager.getDCProfile(sourceAppId,"output"), sourceAppId,wsId,fileValue,plname);
			
			String docPath = sourceDc.getPath();
			UtilFile upfileDir = new UtilFile(docPath);
			if (!upfileDir.exists()) {
				upfileDir.mkdirs();
			}
			
			JSONObject wizardJsonData = new JSONObject() ;
			wizardJsonData.put("orderNuberFirst",true);
			wizardJsonData.put("targetShape","");
			wizardJsonData.put("targetFileId",targetFileId);
			wizardJsonData.put("orderNametwo",false);
			wizardJsonData.put("reportNameIsItName","%fileName%_%fileVersion%"); 
			wizardJsonData.put("relationFileId",""); 
			wizardJsonData.put("isItReport",true); 
			
			String reportName = wizardJsonData.getString("reportNameIsItName");
			
			PALRepositoryModel model= PALRepositoryQueryAPIManager.getInstance().queryPalRepositoryModelByPalId(targetFileId);
			if(null==model){
			}else {
			
				String json = CoePropertyUtil.getPropertyValue(model.getId()+"_attr");
				JSONObject extendAttr = new JSONObject();
				if (json == null || "".equals(json) || "null".equals(json)) {
					
				}else{
					JSONArray jsonArray = JSONArray.parseArray(json);
					for(int j =0;j<jsonArray.size();j++){
						JSONObject object = jsonArray.getJSONObject(j);
						extendAttr.put(object.getString("id"), object.get("value"));
					}
				}
				
				List<PALRepositoryPropertyModel> property = PALRepositoryPropertyCache.getPropertyByPlId(model.getId());//查询前台规则模型属性
				if (property!=null&&property.size()>0) {
					for(PALRepositoryPropertyModel pm : property){
						//版本处理
						if("P_versions".equals(pm.getPropertyId())){
							String plvers=model.getVersion()+"";
							String plver="";
							if (!"".equals(plvers)) {
								if(plvers.length()>1){
									plver = plvers.substring(0,1)+"."+plvers.substring(plvers.length()-1,plvers.length());
								}else{
									plver = plvers.substring(0,1)+".0";
								}
							}
							extendAttr.put(pm.getPropertyId(), "V"+plver);
						}else{
						extendAttr.put(pm.getPropertyId(), pm.getPropertyValue());
					}
				   }	
				}
			
				List<String> reportNameLabels = OutputExcelUtil.string2label(reportName);
				String reportNameValue = reportName;
				if ( reportNameLabels.size()>0 ) {
					reportNameValue = OutputExcelUtil.label2value(model,extendAttr,null,reportName);
				}
				reportNameValue=reportNameValue.replaceAll("[\\?\"/\\\\<>*\\|:]", "" );
				if (reportNameValue.length()>255) {
					reportNameValue = reportNameValue.substring(0,255);
				}
				
				String docName="";
				//如果已经存在此文件名，则序号+1
				if (indexMap.containsKey(reportNameValue)) {
					int index = indexMap.get(reportNameValue);
					index++;
					fileName = reportNameValue + "("+index+")";
					log.info("得到word名称为:"+fileName);
					docName = docPath+fileName+".doc";
					
					indexMap.put(reportNameValue, index);
				}else {
					fileName = reportNameValue;
					log.info("得到word名称为:"+fileName);
					docName = docPath+fileName+".doc";
					indexMap.put(fileName, 1);
				}
				
				JSONObject dataMap = getData(targetFileId,wizardJsonData,docPath,fileName); 
				System.out.println("dpcpath======="+docPath);
			    
				if(dataMap!=null) {
					// The return value is not used; the copy below runs only if createDoc returns
					// without throwing.
					createDoc(dataMap , tempPath , tempName, docName,wizardJsonData,targetFileId,docPath);
					DCContext sourceDc2 = new DCContext(_uc, DCProfileManager.getDCProfile(sourceAppId,"output"), sourceAppId,wsId,fileValue,fileName+".doc");
					File targetFile = new File(targetDir+fileName+".doc");
					if(!targetFile.exists()){
						targetFile.createNewFile();
					}
					try (OutputStream out = new FileOutputStream(targetFile);
					
					
					InputStream in = DCUtil.decryptFile(sourceDc2)) {
					if (in == null) {
						String msg = "+ dcContext.getFileName() + ";
						if( sourceDc.getDCMessage() != null)
							msg = sourceDc.getDCMessage().getMessage();
			          
					}
					IOUtils.copy(in,out  );
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 生成报告文件
	 * @param dataMap 文件数据模型
	 * @return 生成文件的路径
	 * @throws Exception 
	 */
	public static String createDoc(JSONObject dataMap,String tempPath,String tempName,String docName,JSONObject wizardJsonData,String repositoryId,String docPath) throws Exception {
		// Builds the report: renders the FreeMarker template tempName to docName, adds parts 1 to 4
		// once, appends each uploaded attachment of the attachment shape, appends part 5, then
		// applies orientation-specific headers and footers. Returns the output path and throws on
		// any failure.
		Configuration configuration = new Configuration();
		// The template is read as UTF-8, and the output is written as UTF-8 too.
		configuration.setDefaultEncoding("UTF-8");
		UtilFile temps = new UtilFile(tempPath);
		// Template names are resolved against tempPath.
		configuration.setDirectoryForTemplateLoading(temps);
		Template t = null;

		t = configuration.getTemplate(tempName, "UTF-8");

		File outFile = new File(docName); // 导出文件

		Writer out = null;
		// The finally below closes this writer whether or not rendering succeeds.
		out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8"));

		if (t != null && out != null) {
			try {
				// FreeMarker fills the template from the dataMap keys and writes the XML file that
				// Spire loads below.
				t.process(dataMap, out);

				out.flush();
			} finally {
				out.close();
			}
		}
		
		
		List<Map<String, Object>> repositoryFileElements = CoeDesignerUtil.getShapeMessageJson4(repositoryId);
		// Every caller in this class sets orderNuberFirst to true, so the shapes are always
		// renumbered before the attachment shape is picked.
		if (wizardJsonData.getBoolean("orderNuberFirst")) {
			//按照上传页面的图形顺序排序 重新设置编号
			OutputWordUtil.orderByNumber(repositoryFileElements);
		}
		
		//获得附件管控点shape的id
		String controlShapeId = "";
		if (repositoryFileElements != null){
			// Every "regulation" or "I/O_L4" shape overwrites controlShapeId, so only the last one
			// in list order supplies attachments.
			for (Map<String, Object> fileElement : repositoryFileElements){
				String type = fileElement.get("type").toString();
				if ("regulation".equals(type)){
					controlShapeId = fileElement.get("id").toString();
					continue;
				}
				if ("I/O_L4".equals(type)){
					controlShapeId = fileElement.get("id").toString();
					continue;
				}
			}
		}
		// Attachments are resolved with the current request's user context, not with a context
		// passed in.
		UserContext userContext = DispatcherRequest.getUserContext();
		// Fetched again by id; its getId() keys the attachment search and the term and
		// Organizational_role properties.
		PALRepositoryModel repositoryModel = PALRepositoryQueryAPIManager.getInstance().queryPalRepositoryModelByPalId(repositoryId);  
		UpFileDao upFileDao = new UpFileDao();
		
			// A null result skips parts 1 to 4 and all attachments, leaving only the template
			// output plus part 5.
			List<UpfileModel> search = upFileDao.search(repositoryModel.getId(), controlShapeId,null);
			
			DCContext attachmentDc = null;
			if(search!=null){
	                    // Parts 1 to 4 are written once into the FreeMarker output, also when the
	                    // attachment shape holds no file; each attachment is then appended under
	                    // "4.内容" by the loop below and the document saved again.
	                    Document document=new Document(outFile.getPath());
	                    
	                    // The last section is taken before the first one is removed, so all
	                    // headings and tables go into the final section.
	                    Section section = document.getLastSection();  
	                    Section section2 = document.getSections().get(0);
	                    // Drops the first section of the rendered template.
	                    document.getSections().remove(section2);
					    Paragraph paragraph = section.addParagraph();
					    ParagraphFormat paragraphFormat = paragraph.getFormat();
		                paragraphFormat.setHorizontalAlignment(HorizontalAlignment.Left);
		                TextRange tr = paragraph.appendText("1.目的");  //设置段落文本内容
		                tr.getCharacterFormat().setBold(true);
		                tr.getCharacterFormat().setFontName("宋体");
		                tr.getCharacterFormat().setFontSize(12);
		                paragraph.applyStyle(BuiltinStyle.Body_Text);
		                // Used only for the 无 placeholders; filled-in text keeps the paragraph's
		                // own formatting.
		                CharacterFormat format = new CharacterFormat(document);
					    format.setFontName("宋体");
					    format.setFontSize(12);
					    Paragraph Purposeparagraph = section.addParagraph();
					    // pl_Purpose is read from dataMap as getData filled it; empty text is
					    // replaced by 无.
					    if (UtilString.isNotEmpty(dataMap.getString("pl_Purpose"))) {
					    	Purposeparagraph.appendText(dataMap.getString("pl_Purpose"));
					    }else {
							Purposeparagraph.appendText("无").applyCharacterFormat(format);
						}
					    
					    
					    Paragraph paragraph1 = section.addParagraph();
					    ParagraphFormat paragraphFormat1 = paragraph1.getFormat();
		                paragraphFormat1.setHorizontalAlignment(HorizontalAlignment.Left);
		                TextRange tr1 = paragraph1.appendText("2.术语");  //设置段落文本内容
		                tr1.getCharacterFormat().setBold(true);
		                tr1.getCharacterFormat().setFontName("宋体");
		                tr1.getCharacterFormat().setFontSize(12);
		                paragraph1.applyStyle(BuiltinStyle.Body_Text);
						// The term property holds JSON shaped {"table":[...]}. The row whose id is
						// "table_head" is skipped, and each other row contributes its name and
						// desc. With no property or no rows, "无" is written instead of a table.
						PALRepositoryPropertyModel term = PALRepositoryPropertyCache.getPropertyByPropertyId(repositoryModel.getId(), "term");
		                JSONArray termTable = new JSONArray();
					    String termVal = term == null ? null : term.getPropertyValue();
					    JSONObject jsonObject = JSONObject.parseObject(termVal);
					    if (null != jsonObject && !jsonObject.isEmpty()) {
					      JSONArray tableArr = jsonObject.getJSONArray("table");
					      if (null != tableArr && !tableArr.isEmpty())
					        for (Object obj : tableArr) {
					          JSONObject obj2 = (JSONObject)obj;
					          if (!"table_head".equals(obj2.getString("id"))) {
					            String name = obj2.getString("name");
					            String desc = obj2.getString("desc");
					            JSONObject tmp = new JSONObject();
					            tmp.put("name", name);
					            tmp.put("desc", desc);
					            termTable.add(tmp);
					          } 
					        }  
					    } 
					    String[] header = { "术语", "定义" };
					      if (null != termTable && !termTable.isEmpty()) {
					    	  // One row per entry that is not table_head; two such entries give a
					    	  // table of 3 rows by 2 columns with the header in row 0.
					    	  String[][] data = new String[termTable.size()][];
					    	  for (int i = 0; i < termTable.size(); i++) {
					    		  JSONObject obj2 = (JSONObject)termTable.get(i);
					    		  String[] strArray = new String[header.length];
					              strArray[0] = obj2.getString("name");
					              strArray[1] = obj2.getString("desc");
					              data[i] = strArray;
					    	  }
					    	  
			    	          Table table = section.addTable(true);
			    	          // Rows are the entries plus one header row, and columns are the two
			    	          // header labels.
			    	          table.resetCells(data.length + 1, header.length);
			    	          TableRow row = table.getRows().get(0);
			    	          // Row 0 is marked as the header row, with auto height starting from
			    	          // 20.
			    	          row.isHeader(true);
			    	          row.setHeight(20.0F);
			    	          row.setHeightType(TableRowHeightType.Auto);
			    	          for (int i = 0; i < header.length; i++) {
				    	            row.getCells().get(i).getCellFormat().setVerticalAlignment(VerticalAlignment.Middle);    
				    	            // The widths 150 and 500 are set again on each pass of the
				    	            // loop, so both header cells end up with them.
				    	            row.getCells().get(0).setWidth(150);
						            row.getCells().get(1).setWidth(500);
		    	            	Paragraph p = row.getCells().get(i).addParagraph();
		    	            	  p.getFormat().setHorizontalAlignment(HorizontalAlignment.Center);
					    		  TextRange txtRange = p.appendText(header[i]);
					    		  txtRange.getCharacterFormat().setBold(true);
			    	          } 
			    	          for (int r = 0; r < data.length; r++) {
			    	            // Data row r goes to table row r+1, after the header.
			    	            TableRow dataRow = table.getRows().get(r + 1);
			    	            dataRow.setHeight(25.0F);
			    	            dataRow.setHeightType(TableRowHeightType.Auto);
			    	            dataRow.getRowFormat()
			    	              .setBackColor(Color.white);
			    	            for (int c = 0; c < data[r].length; c++) {
			    	              dataRow.getCells().get(c).getCellFormat().setVerticalAlignment(VerticalAlignment.Middle);
			    	            	dataRow.getCells().get(0).setWidth(150);
							            dataRow.getCells().get(1).setWidth(500);
			    	              dataRow.getCells().get(c).addParagraph()
			    	                .appendText(data[r][c]);
			    	            } 
			    	          } 
					      } else {
					    	  Paragraph orgparagraph = section.addParagraph();
					    	  orgparagraph.appendText("无").applyCharacterFormat(format);
					      } 
					    
					    Paragraph paragraph2 = section.addParagraph();
					    ParagraphFormat paragraphFormat2 = paragraph2.getFormat();
		                paragraphFormat2.setHorizontalAlignment(HorizontalAlignment.Left);
		                TextRange tr2 = paragraph2.appendText("3.组织/角色与职责");  //设置段落文本内容
		                tr2.getCharacterFormat().setBold(true);
		                tr2.getCharacterFormat().setFontName("宋体");
		                tr2.getCharacterFormat().setFontSize(12);
		                paragraph2.applyStyle(BuiltinStyle.Body_Text);
					    
					    JSONArray organizationTable = new JSONArray();
					    // Parsed the same way as the term table but from Organizational_role, with
					    // the columns 组织/角色与名称 and 职责.
					    PALRepositoryPropertyModel Organizational = PALRepositoryPropertyCache.getPropertyByPropertyId(repositoryModel.getId(), "Organizational_role");
					    String OrganizationalVal = Organizational == null ? null : Organizational.getPropertyValue();
					    JSONObject OrganizationalObj = JSONObject.parseObject(OrganizationalVal);
					    if (null != OrganizationalObj && !OrganizationalObj.isEmpty()) {
					      JSONArray tableArr = OrganizationalObj.getJSONArray("table");
					      if (null != tableArr && !tableArr.isEmpty())
					        for (Object obj : tableArr) {
					          JSONObject obj2 = (JSONObject)obj;
					          if (!"table_head".equals(obj2.getString("id"))) {
					            String name = obj2.getString("name");
					            String desc = obj2.getString("desc");
					            JSONObject tmp = new JSONObject();
					            tmp.put("name", name);
					            tmp.put("desc", desc);
					            organizationTable.add(tmp);
					          } 
					        }  
					    } 
					    String[] orgheader = { "组织/角色与名称", "职责" };
					      if (organizationTable != null && !organizationTable.isEmpty()) {
					    	  String[][] data = new String[organizationTable.size()][];
		    	    	  		for (int i = 0; i < organizationTable.size(); i++) {
		    	    	  			JSONObject obj2 = (JSONObject)organizationTable.get(i);
		    	    	  			String[] strArray = new String[orgheader.length];
		    	    	              strArray[0] = obj2.getString("name");
		    	    	              strArray[1] = obj2.getString("desc");
		    	    	              data[i] = strArray;
		    	    	  		}
		    	    	  		  
		    	    	          Table table = section.addTable(true);
		    	    	          table.resetCells(data.length + 1, orgheader.length);
		    	    	          TableRow row = table.getRows().get(0);
		    	    	          row.isHeader(true);
		    	    	          row.setHeight(20.0F);
		    	    	          row.setHeightType(TableRowHeightType.Auto);
		    	    	          for (int i = 0; i < orgheader.length; i++) {
		    	    	              row.getCells().get(i).getCellFormat().setVerticalAlignment(VerticalAlignment.Middle);    
		    	    	              row.getCells().get(0).setWidth(150);
		    	    	              row.getCells().get(1).setWidth(500);
		    	    	              Paragraph p = row.getCells().get(i).addParagraph();
		    	    	            	  p.getFormat().setHorizontalAlignment(HorizontalAlignment.Center);
		    	    				  TextRange txtRange = p.appendText(orgheader[i]);
		    	    				  txtRange.getCharacterFormat().setBold(true);
		    	    	          } 
		    	    	          for (int r = 0; r < data.length; r++) {
		    	    	            TableRow dataRow = table.getRows().get(r + 1);
		    	    	            dataRow.setHeight(25.0F);
		    	    	            dataRow.setHeightType(TableRowHeightType.Auto);
		    	    	            dataRow.getRowFormat()
		    	    	              .setBackColor(Color.white);
		    	    	            for (int c = 0; c < data[r].length; c++) {
		    	    	              dataRow.getCells().get(c).getCellFormat().setVerticalAlignment(VerticalAlignment.Middle);
		    	    	            	dataRow.getCells().get(0).setWidth(150);
						            dataRow.getCells().get(1).setWidth(500);
		    	    	              dataRow.getCells().get(c).addParagraph()
		    	    	                .appendText(data[r][c]);
		    	    	            } 
		    	    	          } 
					      } else {
					    	  Paragraph orgparagraph = section.addParagraph();
					    	  orgparagraph.appendText("无").applyCharacterFormat(format);
					      } 
					    
					      Paragraph paragraph3 = section.addParagraph();
					      ParagraphFormat paragraphFormat3 = paragraph3.getFormat();
			                paragraphFormat3.setHorizontalAlignment(HorizontalAlignment.Left);
			                TextRange tr3 = paragraph3.appendText("4.内容");  //设置段落文本内容
			                tr3.getCharacterFormat().setBold(true);
			                tr3.getCharacterFormat().setFontName("宋体");
			                tr3.getCharacterFormat().setFontSize(12);
			                paragraph3.applyStyle(BuiltinStyle.Body_Text);
			                //删除首节的第一个段落
			                if (document.getSections().getCount() > 0) {
			                	Section section4 = document.getSections().get(0);
			                	if (section4.getParagraphs().getCount() > 0) {
			                		section4.getParagraphs().removeAt(0);
			                	}
			                }
		    // Saved in Docx 2013 format at the same .doc path; each later load and save in this
		    // method works on this file.
		    document.saveToFile(outFile.getPath(), FileFormat.Docx_2013);
				// Start time for the attachment-copy duration printed after the loop.
				long b1 = System.currentTimeMillis();
	            // Attachments are appended in the order the search returns them, each one after
	            // the content added before it.
	            for(UpfileModel upfileModel:search) {
	                // An upload is skipped when the COE_Upfile profile of
	                // com.actionsoft.apps.coe.pal cannot be found.
	                DCPluginProfile dcProfile = DCProfileManager.getDCProfile("com.actionsoft.apps.coe.pal", "COE_Upfile");
	                if (dcProfile != null) {
	                    attachmentDc = new DCContext(userContext, dcProfile, "com.actionsoft.apps.coe.pal", upfileModel.getPl_uuid(), upfileModel.getShape_uuid(), upfileModel.getFileName());
	                    String path = attachmentDc.getPath();
	                    String fileName = attachmentDc.getFileName();
	                    // Takes the text after the last dot: "a.docx" gives docx, and a name with
	                    // no dot, such as "readme", gives the whole name.
	                    String suffix = fileName.substring(fileName.lastIndexOf(".")+1);
	                    System.out.println("文件名称为================"+fileName);
	                    // XML uploads are copied next to the report and converted to .docx there
	                    // so they can be appended like Word files; for example rule.xml becomes
	                    // docPath/rule.docx.
	                    if(suffix.equals("xml")) {
	                    	File sourceFile = new UtilFile(path+fileName);
		                    File targetFile = new UtilFile(docPath+fileName);
		                    
		                    try {
								UtilFile.copyFile(sourceFile,targetFile);
							} catch (Exception e) {
								System.out.println(e);
								e.printStackTrace();
							}
		                    Document doc=new Document();
		                    doc.loadFromFile(docPath+fileName);
		                    String substring = fileName.substring(0, fileName.lastIndexOf(".xml"));
		                    doc.saveToFile(docPath+substring+".docx", FileFormat.Docx);
	                    }
	                    
		    // The file to append is the converted .docx for an XML upload and the stored upload
		    // itself otherwise.
		    String appendUrl = null;
		    if(suffix.equals("xml")){
		        String substring = fileName.substring(0, fileName.lastIndexOf(".xml"));
		        appendUrl = docPath+substring+".docx";
		    }else{
		        appendUrl = path+fileName;
		    }
		    Document document2=new Document(appendUrl);
		    int size = document2.getSections().getCount();
		    // Opens a new BO process instance for every attachment; the instance is not kept.
		    SDK.getProcessAPI().createBOProcessInstance("obj_70c7c5eb0e8f425fa1b57a94038089a8", "admin", "页面方向");
		    boolean isLandscape = false;
		    //统计文档内所有页面方向
		    for (int i=0;i<size;i++) {
		        Section souresection = document2.getSections().get(i);
		        PageSetup pageSetup = souresection.getPageSetup();
		        if (pageSetup.getOrientation() == PageOrientation.Landscape) {
		            isLandscape = true;                 
		            break;
		        }
		    }
		    if (isLandscape) {
		        System.out.println("文档存在横向页面方向");
		        if(suffix.equals("xml")){
		            String substring = fileName.substring(0, fileName.lastIndexOf(".xml"));
		            // An attachment with a landscape section is inserted into the report as a
		            // whole file.
		            document.insertTextFromFile(docPath+substring+".docx", FileFormat.Docx_2013);
		        }else{
		            document.insertTextFromFile(path+fileName, FileFormat.Docx_2013);
		        }
		        document.saveToFile(outFile.getPath(), FileFormat.Docx_2013);
		    } else {
		        System.out.println("文档存在纵向页面方向");
		            //拷贝方法
		            for(Object obj:document2.getSections()){
		                Section section4 = (Section) obj;
		                //读取附件文档中的段落内容/表格
		                for(Object sectionBody:section4.getBody().getChildObjects()){
		                    DocumentObject sectionObj = ((DocumentObject)sectionBody).deepClone();
		                    Section lastSection = document.getLastSection();
		                    Body body = lastSection.getBody();
		                    body.getChildObjects().add(sectionObj);
		                }
		            }
		            // Saved after every attachment, so the earlier attachments are already on disk
		            // if a later one fails.
		            document.saveToFile(outFile.getPath(), FileFormat.Docx_2013);
		    }
	                }
	            }
	            long b2 = System.currentTimeMillis();
	            // Integer division, so 2500 ms prints as 2秒.
	            System.err.println("复制附件用时："+(b2-b1)/1000+"秒");
			}
		
		// Reloads the saved file, which holds the assembled parts and attachments when search was
		// non-null and only the template output otherwise.
		Document document = new Document(outFile.getPath());
		Section section = document.getLastSection();
		Paragraph paragraph3 = section.addParagraph();
	    ParagraphFormat paragraphFormat3 = paragraph3.getFormat();
        paragraphFormat3.setHorizontalAlignment(HorizontalAlignment.Left);
        TextRange tr3 = paragraph3.appendText("5.附则");  //设置段落文本内容
        tr3.getCharacterFormat().setBold(true);
        tr3.getCharacterFormat().setFontName("宋体");
        tr3.getCharacterFormat().setFontSize(12);
        paragraph3.applyStyle(BuiltinStyle.Body_Text);
        CharacterFormat format = new CharacterFormat(document);
	    format.setFontName("宋体");
	    format.setFontSize(12);
	    Paragraph articlesparagraph = section.addParagraph();
	    // Part 5 text comes from the dataMap key pl_T_supplementary_articles, or 无 when that is
	    // empty.
	    if (UtilString.isNotEmpty(dataMap.getString("pl_T_supplementary_articles"))) {
	    	articlesparagraph.appendText(dataMap.getString("pl_T_supplementary_articles"));
	    }else {
	    	articlesparagraph.appendText("无").applyCharacterFormat(format);
		}
	    
	    document.saveToFile(outFile.getPath(), FileFormat.Docx_2013);
	        
	        // Header/footer template for portrait sections.
	        Document doc = new Document();
			doc.loadFromFile(tempPath+"制度-手册5.doc");
	        Document doc2 = new Document();
			doc2.loadFromFile(outFile.getPath());// 加载生成的文档
			doc2.getSections();
			Document doc3 = new Document();
			// Header/footer template for landscape sections.
			doc3.loadFromFile(tempPath+"横板页眉页脚模板.doc");
			// For each section, the template is chosen by orientation, and the section's primary
			// header is replaced with deep clones of the header of the template's first section.
			// For example, sections that are portrait, landscape and portrait get their headers
			// from 手册5, 横板 and 手册5.
			for (int i = 0; i < doc2.getSections().getCount(); i++) {
				// 获取当前节
				Section targetSection = doc2.getSections().get(i);
				PageSetup pageSetup = targetSection.getPageSetup();
	        	PageOrientation mergeOrientation = pageSetup.getOrientation();
	        	Document nDoc = null;
				if (mergeOrientation == PageOrientation.Landscape) {
					nDoc = doc3;
				
		            } else {
		            	nDoc = doc;
		            	
		            }
				HeaderFooter isHeader = nDoc.getSections().get(0).getHeadersFooters().getHeader();
				HeaderFooter isoHeader = targetSection.getHeadersFooters().getHeader();
				// 清空原目标页眉
				isoHeader.getChildObjects().clear();
				// 复制模板页眉至目标文档
	            for (int j = 0; j < isHeader.getChildObjects().getCount(); j++) {
	                DocumentObject obj = isHeader.getChildObjects().get(j).deepClone();
	                isoHeader.getChildObjects().add(obj);
	            }
	        }
			// Footers follow the same orientation rule in a second pass over the same sections.
			for (int i = 0; i < doc2.getSections().getCount(); i++) {
				// 获取当前节
				Section targetSection = doc2.getSections().get(i);
				// 获取目标文档页脚
                HeaderFooter footer2 = targetSection.getHeadersFooters().getFooter();
                PageSetup pageSetup = targetSection.getPageSetup();
                PageOrientation mergeOrientation = pageSetup.getOrientation();
	        	Document nDoc = null;
	        	if (mergeOrientation == PageOrientation.Landscape) {
					nDoc = doc3;
				
		            } else {
		            	nDoc = doc;
		            	
		            }
                HeaderFooter isFooter = nDoc.getSections().get(0).getHeadersFooters().getFooter();
                
                // 清空原目标页脚
                footer2.getChildObjects().clear();
                // 复制模板页脚至目标文档
                for (int j = 0; j < isFooter.getChildObjects().getCount(); j++) {
                    DocumentObject obj = isFooter.getChildObjects().get(j).deepClone();
                    footer2.getChildObjects().add(obj);
                }
			}
			// Overwrites the report a last time; the returned path is the docName given by the
			// caller.
			doc2.saveToFile(outFile.getPath(), FileFormat.Docx_2013);
			
	        return outFile.getPath();
	}
	
	
	/**
	 * Builds the FreeMarker data map from a fixed organizationType label, the entries
	 * PrReportComment adds from the model and history_table holding the version change history
	 * from ReportRepositoryCompare. It returns null for an unknown repository id, before any of
	 * those calls.
	 */
	private JSONObject getData(String repositoryId,JSONObject wizardJsonData,String docPath,String fileName) throws Exception{
		JSONObject dataMap = new JSONObject();
		// The Java literal has an escaped backslash, so the stored value is 涉及部门及岗位\角色.
		dataMap.put("organizationType", "涉及部门及岗位\\角色");
		boolean DETYcheckbox=SDK.getAppAPI().getPropertyBooleanValue("com.jalmevik.user.apps.coe.pal.output.zd", "DETY_POSITION_ROLE_RELATION_TYPE", false);
		
		PrReportComment prReportComment = new PrReportComment();
		
		
		
		PALRepositoryModel repositoryModel = PALRepositoryQueryAPIManager.getInstance().queryPalRepositoryModelByPalId(repositoryId);
		//获取目标数据
		if (null==repositoryModel) return null;
		
		prReportComment.getCommentContent(dataMap,repositoryModel);
		
		
		ReportRepositoryCompare compare = new ReportRepositoryCompare();
		JSONArray historyVersionModify = compare.getModifyVersionHistory(repositoryId);
		
		dataMap.put("history_table", historyVersionModify);
	    
		return dataMap;
	}
	
	
	
	/**
	 * 批量导出所有制度正文的原文附件，打包为zip
	 * @return zip下载地址
	 */
	public String systemManualTextTextOriginal() {
		OutputAppManager.getProfileName("");
		// Same selection as the report export: every control.policy row, with no other filter.
		List<RowMap> policyMap = DBSql.getMaps("SELECT * FROM APP_ACT_COE_PAL_REPOSITORY WHERE PLMETHODID='control.policy'  "); // 所有的制度
		String downUrl = "";
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
				long times = System.currentTimeMillis();
				
				// The 原文 in the name marks archives of original attachments rather than generated
				// reports.
				String zipName = "批量下载正文原文导出" + dateFormat.format(date) + ".zip";
				String targetDir = AWSServerConf.getProperty("dc.path")+ File.separator +"com.jalmevik.user.apps.coe.pal.output.zd"+File.separator+"tmp/grouppackage/zip"+times+"/"; //目标目录
				File targetFileDir = new File(targetDir);
				if(!targetFileDir.exists()){
					targetFileDir.mkdirs();
				}
				
				for(int i=0;i<policyMap.size();i++) {
					// Each policy's attachment is copied straight into targetDir by
					// exportOriginalText.
					exportOriginalText(policyMap.get(i).getString("ID"),policyMap.get(i).getString("WSID"),policyMap.get(i).getString("PLNAME"),policyMap.get(i).getString("PLVER"),zipName,times,targetDir,targetFileDir);
				}
				try {
					// Compresses targetDir, which holds the copied attachments, into a zip inside
					// the same folder.
					UtilFile.zipCompress(targetDir, new File(targetDir+zipName));
					File[] files = targetFileDir.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							if (name.equals(zipName)) {
								return false;
							} else {
								return true;
							}
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Built from the same tmp profile and the grouppackage and zip<times> segments as
				// the report export.
				DCContext zipDcContext = new DCContext(getContext(),DCProfileManager.getDCProfile("com.jalmevik.user.apps.coe.pal.output.zd", "tmp"),"com.jalmevik.user.apps.coe.pal.output.zd","grouppackage","zip" + times,zipName);
				downUrl = SDK.getConfAPI().getPortalUrl() + "/r/"+zipDcContext.getDownloadURL().replace("./",""); 
				
		return downUrl;
	}
	
	/**
	 * Copies the attachment found by upfileText into targetDir; when a file of the same name is
	 * already there, the copy is named "name(n).ext". Success is recorded in BO_ACT_TEXT_ORIGIN_EXPORT and failure in
	 * BO_ACT_TEXT_DERIVATION. A missing model or attachment records nothing.
	 */
	public void exportOriginalText(String targetFileId, String wsId , String plname,String versionNumber,String zipName,long times,String targetDir,File targetFileDir) {
		// Created up front; the success record in BO_ACT_TEXT_ORIGIN_EXPORT and the failure record
		// both use it.
		ProcessInstance boProcessInstance = SDK.getProcessAPI().createBOProcessInstance("obj_ddbc1403613b42279439eb35069be0f0", "admin", "正文原文导出");
		// Looked up outside the try so the catch can put the model name into the failure record.
		PALRepositoryModel model = PALRepositoryQueryAPIManager.getInstance().queryPalRepositoryModelByPalId(targetFileId);
		String fileName = null;
		try {
			String tempName = "制度-手册7.xml";
			String tempPath = "../apps/install/"+"com.jalmevik.user.apps.coe.pal.output.zd"+"/";
			
			String fileValue = UUIDGener.getUUID()+"_outputText";
			String sourceAppId = "com.jalmevik.user.apps.coe.pal.output.zd";
			// Creates a per-call DC output folder the same way exportText does.
			DCContext sourceDc = new DCContext(_uc, DCProfileManager.getDCProfile(sourceAppId,"output"), sourceAppId,wsId,fileValue,plname);
			
			String docPath = sourceDc.getPath();
			UtilFile upfileDir = new UtilFile(docPath);
			if (!upfileDir.exists()) {
				upfileDir.mkdirs();
			}
			
			JSONObject wizardJsonData = new JSONObject() ;
			wizardJsonData.put("orderNuberFirst",true);
			wizardJsonData.put("targetShape","");
			wizardJsonData.put("targetFileId",targetFileId);
			wizardJsonData.put("orderNametwo",false);
			wizardJsonData.put("reportNameIsItName","%fileName%_%fileVersion%"); 
			wizardJsonData.put("relationFileId",""); 
			wizardJsonData.put("isItReport",true); 
			
			String reportName = wizardJsonData.getString("reportNameIsItName");
			
			if(null==model){
			}else {
				// Full stored path of the policy's attachment, or null when it has none, in which
				// case nothing is recorded.
				String attachmentPath = upfileText(targetFileId);
				if (attachmentPath!=null) {
					File oldpaths=new File(attachmentPath);
					// The target keeps only the part after the last "/". For example,
					// ".../abc.docx" is copied as targetDir+"abc.docx", or "abc(2).docx" when
					// another policy's attachment of that name is already there.
					File newpaths=new File(targetDir+attachmentPath.substring(attachmentPath.lastIndexOf("/")+1));
					// Files.copy without options throws when the target already exists, so the
					// free-name search below runs first in that case.
					if(!newpaths.exists()) {
						Files.copy(oldpaths.toPath(),newpaths.toPath());
					}else {
						String copyName = newpaths.getName();
						// Without a dot, the whole name is kept and the suffix is empty; for
						// example README becomes README(2).
						int dot = copyName.lastIndexOf(".") < 0 ? copyName.length() : copyName.lastIndexOf(".");
						// Tries (2), (3) and so on until it reaches a name that does not exist
						// yet.
						for (int index = 2; newpaths.exists(); index++) {
							newpaths = new File(targetDir + copyName.substring(0, dot) + "(" + index + ")" + copyName.substring(dot));
						}
						Files.copy(oldpaths.toPath(),newpaths.toPath());
					}
					BO bo = new BO();
					bo.set("PALID",targetFileId);
					// FILENAME keeps the attachment's own name, not the (n) name it may have in
					// the zip.
					bo.set("FILENAME",attachmentPath.substring(attachmentPath.lastIndexOf("/")+1));
					bo.set("VERSIONNUMBER",versionNumber);
					bo.set("UPFILESTATE","下载成功");
					bo.set("PALNAME",model.getName());
					SDK.getBOAPI().create("BO_ACT_TEXT_ORIGIN_EXPORT", bo, boProcessInstance.getId(), "");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// The failure goes to BO_ACT_TEXT_DERIVATION, with the model name in both FILENAME and
			// PALNAME.
			BO bo = new BO();
			bo.set("PALID",targetFileId);
			bo.set("FILENAME",model.getName());
			bo.set("VERSIONNUMBER",versionNumber);
			bo.set("UPFILESTATE","下载失败");
			bo.set("PALNAME",model.getName());
			bo.set("REASONSPROBLEM", e.getMessage());
			SDK.getBOAPI().create("BO_ACT_TEXT_DERIVATION", bo, boProcessInstance.getId(), "");
		}
	}
	/**
	 * Returns the full stored path of the last uploaded file on the last "regulation" or "I/O_L4"
	 * shape. It returns null when there is no such file or the COE_Upfile profile is missing.
	 * Unlike createDoc, shapes are not reordered first.
	 */
	public String  upfileText(String repositoryId) {
		List<Map<String, Object>> repositoryFileElements = CoeDesignerUtil.getShapeMessageJson4(repositoryId);
		
		//获得附件管控点shape的id
		String controlShapeId = "";
		if (repositoryFileElements != null){
			for (Map<String, Object> fileElement : repositoryFileElements){
				// Each matching shape overwrites controlShapeId, so with no match it stays empty.
				String type = fileElement.get("type").toString();
				if ("regulation".equals(type)){
					controlShapeId = fileElement.get("id").toString();
					continue;
				}
				if ("I/O_L4".equals(type)){
					controlShapeId = fileElement.get("id").toString();
					continue;
				}
			}
		}
		UserContext userContext = DispatcherRequest.getUserContext();
		PALRepositoryModel repositoryModel = PALRepositoryQueryAPIManager.getInstance().queryPalRepositoryModelByPalId(repositoryId);  
		UpFileDao upFileDao = new UpFileDao();
		// The repository is fetched again only for its id, which keys the upload search together
		// with the shape id.
		List<UpfileModel> search = upFileDao.search(repositoryModel.getId(), controlShapeId,null);
		DCContext attachmentDc = null;
		String fileUrl = null;
		// A null or empty result leaves fileUrl null.
		if(search!=null && search.size()>0){
            for(UpfileModel upfileModel:search) {
                DCPluginProfile dcProfile = DCProfileManager.getDCProfile("com.actionsoft.apps.coe.pal", "COE_Upfile");
                if (dcProfile != null) {
                    attachmentDc = new DCContext(userContext, dcProfile, "com.actionsoft.apps.coe.pal", upfileModel.getPl_uuid(), upfileModel.getShape_uuid(), upfileModel.getFileName());
                    String path = attachmentDc.getPath();
                    String fileName = attachmentDc.getFileName();
                    // Overwritten for each upload; the DC folder path and the file name are joined
                    // directly, with no separator added.
                    fileUrl = path+fileName;
                }
	        }
		}
		return fileUrl;
	}
	
	
}

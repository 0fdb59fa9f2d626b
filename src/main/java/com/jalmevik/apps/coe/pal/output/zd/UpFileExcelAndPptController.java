/*
 * Takes a file uploaded against a process shape, merges it with a fixed template file and fills
 * placeholder text from process properties and version history. The upfile action reads the
 * uploaded name from the file_data JSON, checks the name and ids, and locates both files through
 * getDCContext. For Excel names it merges the two workbooks, fills the cover and revision sheets
 * and writes the result over the uploaded file. For PowerPoint names it merges both slide shows
 * into a temporary dc.pptx, reorders slides, fills table and text placeholders and writes the
 * result over the uploaded file. getVersionHistoryTable supplies one row per version, from oldest
 * up to the current one, to both branches.
 */
package com.jalmevik.apps.coe.pal.output.zd;

import com.actionsoft.apps.coe.pal.pal.repository.PALRepositoryQueryAPIManager;
import com.actionsoft.apps.coe.pal.pal.repository.cache.PALRepositoryCache;
import com.actionsoft.apps.coe.pal.pal.repository.model.PALRepositoryModel;
import com.actionsoft.apps.coe.pal.pal.repository.upfile.model.UpfileModel;
import com.actionsoft.apps.resource.plugin.profile.DCPluginProfile;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.server.bind.annotation.Controller;
import com.actionsoft.bpms.server.bind.annotation.Mapping;
import com.actionsoft.bpms.server.fs.DCContext;
import com.actionsoft.bpms.server.fs.dc.DCProfileManager;
import com.actionsoft.bpms.util.DBSql;
import com.actionsoft.bpms.util.UUIDGener;
import com.actionsoft.bpms.util.UtilDate;
import com.actionsoft.bpms.util.UtilString;
import com.actionsoft.sdk.local.SDK;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.hslf.usermodel.HSLFPictureData;
import org.apache.poi.hslf.usermodel.HSLFPictureShape;
import org.apache.poi.hslf.usermodel.HSLFShape;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFTextShape;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.sl.usermodel.TableCell;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTableCell;
import org.apache.poi.xslf.usermodel.XSLFTableRow;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.util.StringUtils;

/**
 * Platform controller exposing the upfile action. It keeps no fields, so every call works only on
 * the files, the database and the cache passed through it, and the static helpers get all their
 * data from their parameters.
 */
@Controller
public class UpFileExcelAndPptController {


   
    
    /**
     * Rebuilds the shapes of a binary-format slide on another slide. Each text shape becomes a new
     * text box holding the same text and placeholder type, and every other shape object is handed
     * to the target slide through addShape.
     */
    private static void copyTextShapes(HSLFSlide sourceSlide, HSLFSlide targetSlide) {
        List<HSLFShape> shapes = sourceSlide.getShapes();
        for (HSLFShape shape : shapes) {
            if (shape instanceof HSLFTextShape) {
                HSLFTextShape textShape = (HSLFTextShape) shape;
                HSLFTextShape newShape = targetSlide.createTextBox();
                // 复制文字内容和占位符类型到新的 TextShape 中
                newShape.setText(textShape.getText());
                newShape.setTextPlaceholder(textShape.getTextPlaceholder());
            } else {
                // 将其他类型的 Shape 添加到目标 PPT 幻灯片中
                targetSlide.addShape(shape);
            }
        }
    }


    /**
     * Matches only on paragraph count, so the first text shape with the same count wins even when
     * its text differs. For example, a source with 2 paragraphs and target text shapes holding 1,
     * 2 and 2 paragraphs returns the first two-paragraph shape; with no equal count the result is
     * null.
     */
    private static HSLFTextShape getMatchingTextShape(HSLFSlide slide, HSLFTextShape sourceShape) {
    	
        // 返回段落数量与原始 TextShape 相同的第一个 TextShape，匹配失败返回 null
        List<HSLFShape> shapes = slide.getShapes();
        for (HSLFShape shape : shapes) {
            if (shape instanceof HSLFTextShape) {
                HSLFTextShape textShape = (HSLFTextShape) shape;
                if (textShape.getTextParagraphs().size() == sourceShape.getTextParagraphs().size()) {
                    return textShape;
                }
            }
        }
        return null;
    }

    
    /**
     * Changes the first argument, not the second: for each text shape on sourceSlide a text shape
     * with the same paragraph count is looked up on targetSlide, and when one is found its XML
     * replaces the source shape's XML. Source text shapes with no match keep their content.
     */
    private static void copyTextShapes(XSLFSlide sourceSlide, XSLFSlide targetSlide) {
        List<XSLFShape> shapes = sourceSlide.getShapes();
        for (XSLFShape shape : shapes) {
            if (shape instanceof XSLFTextShape) {
                XSLFTextShape textShape = (XSLFTextShape) shape;
                // 在目标 PPT 幻灯片中寻找与原始 TextShape 相匹配的 TextShape（按段落数量匹配）
                XSLFTextShape newShape = getMatchingTextShape(targetSlide, textShape);
                // Both a match and its XML object are required before the set call, because set
                // needs a non-null XML value to copy from.
                if (newShape != null&&newShape.getXmlObject()!=null) {
                	
                    // 将找到的 TextShape 的 XML 写入原始 TextShape
                	textShape.getXmlObject().set(newShape.getXmlObject());

                }
            }
        }
    }


    /**
     * Same rule as the binary-format form: the first text shape whose paragraph count equals the
     * source's is returned, and null when none does. Shapes of other kinds are skipped even if
     * they contain text.
     */
    private static XSLFTextShape getMatchingTextShape(XSLFSlide slide, XSLFTextShape sourceShape) {
        // 返回段落数量与原始 TextShape 相同的第一个 TextShape，匹配失败返回 null
        List<XSLFShape> shapes = slide.getShapes();
        for (XSLFShape shape : shapes) {
            if (shape instanceof XSLFTextShape) {
                XSLFTextShape textShape = (XSLFTextShape) shape;
                if (textShape.getTextParagraphs().size() == sourceShape.getTextParagraphs().size()) {
                    return textShape;
                }
            }
        }
        return null;
    }
    
    
    
    /**
     * Copies every picture on sourceSlide to targetSlide as a new picture shape at the same
     * anchor, so position and size follow the source. Each picture has its own try block, so a
     * picture that fails is printed and skipped while the rest are still copied.
     */
    private static void copyImages(XSLFSlide sourceSlide, XSLFSlide targetSlide) {
        for (XSLFShape shape : sourceSlide.getShapes()) {
            if (shape instanceof XSLFPictureShape) {
                XSLFPictureShape pictureShape = (XSLFPictureShape) shape;
                XSLFPictureData pictureData = pictureShape.getPictureData();

                try {
                    byte[] pictureBytes = pictureData.getData();

                    // The bytes are registered with the target slide's whole slide show under the
                    // source picture type, and the returned picture data is what createPicture
                    // needs to place it on the slide.
                    XSLFPictureData pictureIndex = targetSlide.getSlideShow().addPicture(pictureBytes, pictureData.getType());
                    XSLFPictureShape newPictureShape = targetSlide.createPicture(pictureIndex);
                    newPictureShape.setAnchor(pictureShape.getAnchor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    
    /**
     * Binary-format form of copyImages: each picture's bytes are added to the target slide show
     * and shown on the target slide at the source anchor. A failure affects only the picture being
     * copied.
     */
    private static void copyImages(HSLFSlide sourceSlide, HSLFSlide targetSlide) {
        for (HSLFShape shape : sourceSlide.getShapes()) {
            if (shape instanceof HSLFPictureShape) {
                HSLFPictureShape pictureShape = (HSLFPictureShape) shape;
                HSLFPictureData pictureData = pictureShape.getPictureData();

                try {
                    byte[] pictureBytes = pictureData.getData();

                    HSLFPictureData pictureIndex = targetSlide.getSlideShow().addPicture(pictureBytes, pictureData.getType());
                    HSLFPictureShape newPictureShape = targetSlide.createPicture(pictureIndex);
                    newPictureShape.setAnchor(pictureShape.getAnchor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Accepts a value only when it can be used as a single file or folder name. Null, empty, "."
     * and "..", any forward or back slash and any NUL character are refused before the last check.
     */
    private static boolean isPlainName(String value) {
        if (value == null || value.isEmpty() || ".".equals(value) || "..".equals(value)) {
            return false;
        }
        if (value.indexOf('/') >= 0 || value.indexOf('\\') >= 0 || value.indexOf('\0') >= 0) {
            return false;
        }
        // File.getName keeps only the part after the last separator, so the value passes only when
        // it has no directory part. For example, "report.xlsx" passes, while "sub/report.xlsx" has
        // already been refused above.
        return new File(value).getName().equals(value);
    }

    /**
     * Null or blank input is returned unchanged. Only "&" is escaped, so "R&D" becomes "R&amp;D".
     */
    public static String specialCharTransfer(String str) {
		if (str == null || "".equals(str.trim())) {
			return str;
		}
		return str.replace("&", "&amp;");
	}

    /**
     * Replaces a placeholder in one cell, given by a zero-based row and column. A missing row or
     * cell is created first; a new cell is blank, its string value is "", and so nothing is
     * replaced there.
     */
    private static void replaceParameter(XSSFSheet sheet, String parameter, String replacement,int row,int col) {
        // 获取指定行
        XSSFRow rowold = sheet.getRow(row);

        // 如果该行不存在，则创建
        if (rowold == null) {
            rowold = sheet.createRow(row);
        }

        // 获取指定单元格
        XSSFCell cell = rowold.getCell(col);

        // 如果单元格不存在，则创建
        if (cell == null) {
            cell = rowold.createCell(col);
        }

        // 获取单元格内容
        String cellValue = cell.getStringCellValue();

        // 判断是否包含参数，并进行替换
        if (cellValue.contains(parameter)) {
            // String.replace changes every occurrence in the cell; a null replacement throws
            // NullPointerException, unlike the whole-sheet form, which turns null into "".
            cell.setCellValue(cellValue.replace(parameter, replacement));
        }
    }
    
    
    /**
     * Binary-format (.xls) version of the single-cell replacement, with the same creation of
     * missing rows and cells and the same rules for non-text cells.
     */
    private static void replaceParameter(HSSFSheet sheet, String parameter, String replacement,int row,int col) {
        // 获取指定行
        HSSFRow rowold = sheet.getRow(row);

        // 如果该行不存在，则创建
        if (rowold == null) {
            rowold = sheet.createRow(row);
        }

        // 获取指定单元格
        HSSFCell cell = rowold.getCell(col);

        // 如果单元格不存在，则创建
        if (cell == null) {
            cell = rowold.createCell(col);
        }

        // 获取单元格内容
        String cellValue = cell.getStringCellValue();

        // 判断是否包含参数，并进行替换
        if (cellValue.contains(parameter)) {
            cell.setCellValue(cellValue.replace(parameter, replacement));
        }
    }
    
    

    /**
     * Writes one string per column, starting at column 0, into row index row. createRow replaces
     * any row already at that index, so cells the template had there are dropped.
     */
    private static void insertData(XSSFSheet sheet, String[] rowData, int row) {
        XSSFRow newRow = sheet.createRow(row);
        for (int i = 0; i < rowData.length; i++) {
            XSSFCell cell = newRow.createCell(i);
            cell.setCellValue(rowData[i]);
        }
    }
    
    /**
     * Binary-format version of insertData: row index row is created again and filled from column 0
     * with one string per array entry.
     */
    private static void insertData(HSSFSheet sheet, String[] rowData, int row) {
        HSSFRow newRow = sheet.createRow(row);
        for (int i = 0; i < rowData.length; i++) {
        	HSSFCell cell = newRow.createCell(i);
            cell.setCellValue(rowData[i]);
        }
    }



    /**
     * Replaces every occurrence in every string cell of the sheet. Numeric, formula and blank
     * cells are left untouched. A null replacement (a missing property) clears the placeholder.
     */
    private static void replaceParameter(XSSFSheet sheet, String parameter, String replacement) {
        // 遍历工作表中的所有单元格
        for (Row row : sheet) {
            for (Cell cell : row) {
                // 仅对字符串类型的单元格进行处理
                if (CellType.forInt(cell.getCellType()) == CellType.STRING) {
                    String cellValue = cell.getStringCellValue();

                    // 判断是否包含参数，并进行替换
                    if (cellValue.contains(parameter)) {
                        // Every occurrence in the cell is replaced, so a cell holding "{{L1}} /
                        // {{L1}}" gets both filled.
                        cell.setCellValue(cellValue.replace(parameter, replacement == null ? "" : replacement));
                    }
                }
            }
        }
    }
    
    
    /**
     * Binary-format version of the whole-sheet replacement. It visits only cells that exist and
     * only those of string type, and turns a null replacement into "".
     */
    private static void replaceParameter(HSSFSheet sheet, String parameter, String replacement) {
        // 遍历工作表中的所有单元格
        for (Row row : sheet) {
            for (Cell cell : row) {
                // 仅对字符串类型的单元格进行处理
                if (CellType.forInt(cell.getCellType()) == CellType.STRING) {
                    String cellValue = cell.getStringCellValue();

                    // 判断是否包含参数，并进行替换
                    if (cellValue.contains(parameter)) {
                        cell.setCellValue(cellValue.replace(parameter, replacement == null ? "" : replacement));
                    }
                }
            }
        }
    }
   


    /**
     * Answers an upload notification. Only shape ids containing "obj_" are processed; the chosen
     * branch changes the uploaded file in place, and a failure surfaces as an exception rather
     * than as a result. file_data must be the upload response JSON holding
     * jqXHR.responseJSON.files.name.
     */
    @Mapping("com.jalmevik.apps.coe.pal.output.zd.UpFileExcelAndPptController.upfile")
	public JSONObject upfile(String sid,String pl_uuid,String shape_uuid,String file_data) throws UnsupportedEncodingException {
    	
    	 // Any other shape id skips all file work and goes straight to the ok result below.
    	 if(shape_uuid.contains("obj_")) {
    		
    		 System.out.println("file_data>>>>>>>>>>>>>"+file_data);
    		 
    		  // Each level of the path jqXHR, responseJSON, files is read without a null check, so
    		  // a missing level makes the next getter call throw NullPointerException.
    		  JSONObject jsonObject = JSONObject.parseObject(file_data);

    	        // 获取嵌套的对象和字段值
    	        JSONObject jqXHR = jsonObject.getJSONObject("jqXHR");
    	        JSONObject responseJSON = jqXHR.getJSONObject("responseJSON");
    	        JSONObject files = responseJSON.getJSONObject("files");
    	        String name = files.getString("name");

    	        // The name arrives percent-encoded and is decoded as UTF-8 before any check, so
    	        // "plan%20A.xlsx" becomes "plan A.xlsx"; URLDecoder also turns "+" into a space.
    	        name = URLDecoder.decode(name, StandardCharsets.UTF_8.toString());
    	       
    	        System.out.println("filename>>>>>>>>>>>"+name);

    	        // The three values become parts of storage paths, so they are checked after
    	        // decoding and before any DCContext is built from them.
    	        if (!isPlainName(name) || !isPlainName(pl_uuid) || !isPlainName(shape_uuid)) {
    	            throw new IllegalArgumentException("Invalid file name");
    	        }

                     // Describes the uploaded file. Type "s" makes getDCContext key the storage
                     // location by pl_uuid and shape_uuid.
                     UpfileModel model=new
                     UpfileModel();
                     model.setUuid(UUIDGener.getUUID());
                     model.setPl_uuid(pl_uuid);
                     model.setShape_uuid(shape_uuid);
                     model.setDownload(1);
                     model.setCreateUser(UserContext.fromSessionId(sid).getUID());
                     model.setCreateTime(new Timestamp(System.currentTimeMillis()));
                     model.setType("s");
                     model.setFileName(name);
                     // Locates the uploaded file. getDCContext returns null when the storage
                     // profile is missing, and the first getFilePath call below then throws
                     // NullPointerException.
                     DCContext dcContext = getDCContext(model,
                     UserContext.fromSessionId(sid));
                     
                     // The branch is chosen by the end of the decoded name; names with any other
                     // extension are not changed and still get the ok result.
                     if (name.endsWith(".xlsx") || name.endsWith(".xls")) {
						// 处理Excel文件
    						try {

    							// model_old uses fixed repository and shape ids to locate the
    							// Excel template. Its file name is a fixed prefix plus the
    							// uploaded extension, so uploading "a.xls" looks up "制度文件模版.xls".
    							UpfileModel model_old = new UpfileModel();
    	                        model_old.setUuid(UUIDGener.getUUID());
    	                        model_old.setPl_uuid("f9df56d7-a6b2-442c-9898-822619057493");
    	                        model_old.setShape_uuid("obj_7ebfdb24f36e469cb841988cbda035c8");
    	                        model_old.setDownload(1);
    	                        model_old.setCreateUser(UserContext.fromSessionId(sid).getUID());
    	                        model_old.setCreateTime(new Timestamp(System.currentTimeMillis()));
    	                        model_old.setType("s");
    	                        model_old.setFileName("制度文件模版"+name.substring(name.lastIndexOf(".")));
    	                        DCContext dcContext_old = getDCContext(model_old, UserContext.fromSessionId(sid));
                            	
    	                        ArrayList<String> list = new ArrayList<>();

    	                        // The list order is uploaded file first, template second, and both
    	                        // paths go to the merge call.
    	                        Collections.addAll(list , dcContext.getFilePath(),dcContext_old.getFilePath());

    	                        String path = dcContext.getPath();
    	                        String fileName = name;
    	                        
    	                        // contains rather than endsWith selects XSSF here; a name ending
    	                        // in ".xls" goes to the HSSF branch only when it contains no
    	                        // ".xlsx" anywhere.
    	                        if(name.contains(".xlsx")) {
    	                        	
    	                        // After this call the code reads the workbook back from the
    	                        // uploaded file's path, which is the file it then edits.
    	                        Utils.mergeExcel(list, path, fileName);

    	                        FileInputStream file = new FileInputStream(new File(dcContext.getFilePath()));

    	                     // 读取Excel文件
    	                        XSSFWorkbook workbook = new XSSFWorkbook(file);
    	                        
    	                        // Moves the sheets named 封面 and 修订记录 to positions 0 and 1. Both
    	                        // are looked up by name, so the merged workbook needs sheets with
    	                        // exactly those names.
    	                        workbook.setSheetOrder("封面", 0);
    	                        
    	                        workbook.setSheetOrder("修订记录", 1);
    	                        

    	                            // 获取封面工作表
    	                        	XSSFSheet sheet = workbook.getSheet("封面");
    	                        	
    	                        	// Either of the two property ids supplies the code. An empty
    	                        	// or missing value clears {{file_code}} instead of leaving the
    	                        	// placeholder text in the cover.
    	                        	String file_number = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID IN ('file_number','form_number')", new Object[] { pl_uuid });
    	                        	if(StringUtils.isEmpty(file_number)) {
    	                        		replaceParameter(sheet,
        	                        			 "{{file_code}}", "");
    	                        	}else {
        	                        	
        	                        	 replaceParameter(sheet,
        	                        			 "{{file_code}}", file_number);
    	                        	}

    	                        	// The effective date follows the same rule: either property id
    	                        	// supplies it, and an empty value clears {{file_date}}.
    	                        	String file_date = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID IN('effective_date','form_effective_date') ", new Object[] { pl_uuid });
    	                        	if(UtilString.isNotEmpty(file_date)) {
    	                        		replaceParameter(sheet,
       	                        			 "{{file_date}}", file_date );
    	                        	}else {
       	                        	
       	                        		replaceParameter(sheet,
       	                        			 "{{file_date}}", "" );
    	                        	}
    	                        	// The scope value comes from either of two property ids and
    	                        	// clears {{fanwei}} when empty.
    	                        	String fanwei = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID in( 'application','form_Scope_application')", new Object[] { pl_uuid });
    	                        	if(UtilString.isNotEmpty(fanwei)) {
    	                        		
    	                        		replaceParameter(sheet,
       	                        			 "{{fanwei}}",fanwei );
    	                        	}else {
    	                        		
    	                        		replaceParameter(sheet,
       	                        			 "{{fanwei}}", "");
    	                        	}
    	                        	
    	                        	
    	                        	// L1 to L4 may come back null; the whole-sheet
    	                        	// replaceParameter turns that into "", so a missing level
    	                        	// clears its placeholder.
    	                        	String L1 = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID = 'Process_Architecture_L1'", new Object[] { pl_uuid });
    	                        	replaceParameter(sheet,
   	                        			 "{{L1}}", L1);
    	                        	String L2 = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID = 'Process_Architecture_L2'", new Object[] { pl_uuid });
    	                        	replaceParameter(sheet,
   	                        			 "{{L2}}", L2);
    	                        	String L3 = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID = 'Process_Architecture_L3'", new Object[] { pl_uuid });
    	                        	replaceParameter(sheet,
   	                        			 "{{L3}}", L3);
    	                        	String L4 = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID = 'Process_Architecture_L4'", new Object[] { pl_uuid });
    	                        	replaceParameter(sheet,
   	                        			 "{{L4}}", L4);
    	                        	
    	                        	// The process name is read from the repository row whose ID is
    	                        	// pl_uuid, not from the property table.
    	                        	String process_name = DBSql.getString("select PLNAME from app_act_coe_pal_repository where ID = ?", new Object[] { pl_uuid });
    	                        	replaceParameter(sheet,
   	                        			 "{{process_name}}", process_name);
    	                        	 
  
    	    // 关闭文件输入流
    	    file.close();
    	                            	
    	    // 获取修订记录工作表
    	    XSSFSheet sheet_xd = workbook.getSheet("修订记录");
    	    
    	    // The revision sheet gets the same process name as the cover.
    	    replaceParameter(sheet_xd,
	        			 "{{process_name}}", process_name);

    	 // 要替换的参数
		 String[] parameters = {"{{number}}", "{{version}}", "{{company}}", "{{creauser}}", "{{date}}", "{{shen_user}}", "{{fuhe_user}}", "{{shenpi_user}}", "{{person}}"};

		 // Row and column indexes are zero-based, so row 3 is the fourth row of the revision
		 // sheet.
		 int parameterRow = 3;

		 int parameterCol = 0; // 替换参数的列

		 int dataStartRow = 3;

		 
		 // The cached model for pl_uuid drives the history; getVersionHistoryTable calls
		 // getVersionId on it, so a cache miss throws NullPointerException there.
		 PALRepositoryModel palRepositoryModel = (PALRepositoryModel)PALRepositoryCache.getCache().get(pl_uuid);
 	   		
 	   		JSONArray versionHistoryTable = getVersionHistoryTable(palRepositoryModel);
    	 
     		// One array row per version, in the oldest-first order getVersionHistoryTable returns.
     		String[][] data = new String[versionHistoryTable.size()][];
     		System.out.println("jsonArray>>>>>>>>>>"+versionHistoryTable);
     		
     		 
			for (int i = 0; i < versionHistoryTable.size(); i++) {
				JSONObject obj2 = versionHistoryTable.getJSONObject(i);
				// The column order must match the parameters array, because parameters[i] is
				// filled from data[0][i]. For example, {{version}} gets column 1, P_versions.
				String[] versionRow = new String[parameters.length];
				versionRow[0] =  String.valueOf(i+1);//编号
				versionRow[1] = obj2.getString("P_versions");//版本号
				versionRow[2] =  obj2.getString("Issuing_department");
				versionRow[3] =  obj2.getString("Drafted_and_revised_by");
				versionRow[4] =  obj2.getString("Drafted_and_revised_date");
				versionRow[5] =  obj2.getString("auditor");
				versionRow[6] =  obj2.getString("reviewer");
				versionRow[7] =  obj2.getString("approver");
				versionRow[8] =  obj2.getString("Contents_and_reasons_for_revision");
				
				
				 data[i] = versionRow;
			}
			

			 // 替换参数为具体内容
			 for (int i = 0; i < parameters.length; i++) {
				 String parameter = parameters[i];
				 // Only the first version fills the placeholders, and only in cell (3, 0). This
				 // needs at least one version row; an empty history throws here, and the upload
				 // fails.
				 String replacement = data[0][i];
				 replaceParameter(sheet_xd, parameter, replacement, parameterRow, parameterCol);
			 }

			 // 插入数据
			 for (int i = 0; i < data.length; i++) {
				 // Version rows go from row 3 downward, so three versions fill rows 3, 4 and 5.
				 // Each createRow replaces what was there, including row 3 filled just above.
				 insertData(sheet_xd, data[i], dataStartRow + i);
			 }

    	    
    	    // The input stream was closed before this point, and the workbook already holds the
    	    // whole file in memory, so the same path can be overwritten with the filled workbook.
    	    FileOutputStream outputStream = new FileOutputStream(dcContext.getFilePath());
    	    workbook.write(outputStream);
    	    
    	    // 关闭资源
    	    workbook.close();
    	    // The workbook is closed first and the stream after it; neither close runs if write
    	    // throws, and the exception then goes to the catch below.
    	    outputStream.close();
    	    
    	    System.out.println("封面参数替换完成！");
                            		
    	        
    	                        }else {
    	                        	
    	                        	// Binary-format branch: the same sequence as the XSSF branch,
    	                        	// using HSSF types and the HSSF merge helper.
    	                        	HSSFUtils.mergeExcel(list, path, fileName);

        	                        // The merged result is read back from the uploaded file's
        	                        // path, as in the XSSF branch.
        	                        FileInputStream file = new FileInputStream(new File(dcContext.getFilePath()));

        	                     // 读取Excel文件
        	                        HSSFWorkbook workbook = new HSSFWorkbook(file);
        	                        
        	                        // Same sheet-name rule as the XSSF branch: both named sheets
        	                        // have to be present.
        	                        workbook.setSheetOrder("封面", 0);
        	                        
        	                        workbook.setSheetOrder("修订记录", 1);
        	                        

        	                            // 获取封面工作表
        	                        	HSSFSheet sheet = workbook.getSheet("封面");
        	                        	
        	                        	// The two property ids are listed in the other order here;
        	                        	// the query matches either id in both branches.
        	                        	String file_number = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID IN('form_number','file_number')", new Object[] { pl_uuid });
        	                        	if(StringUtils.isEmpty(file_number)) {
        	                        		replaceParameter(sheet,
            	                        			 "{{file_code}}", "");
        	                        	}else {
            	                        	
            	                        	 replaceParameter(sheet,
            	                        			 "{{file_code}}", file_number);
        	                        	}

        	                        	// An empty effective date clears {{file_date}}, as on the
        	                        	// XSSF cover.
        	                        	String file_date = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID IN('effective_date','form_effective_date')", new Object[] { pl_uuid });
        	                        	if(UtilString.isNotEmpty(file_date)) {
        	                        		replaceParameter(sheet,
           	                        			 "{{file_date}}", file_date );
        	                        	}else {
           	                        	
           	                        		replaceParameter(sheet,
           	                        			 "{{file_date}}", "" );
        	                        	}
        	                        	// An empty scope value clears {{fanwei}}.
        	                        	String fanwei = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID in( 'application','form_Scope_application')", new Object[] { pl_uuid });
        	                        	if(UtilString.isNotEmpty(fanwei)) {
        	                        		
        	                        		replaceParameter(sheet,
           	                        			 "{{fanwei}}",fanwei );
        	                        	}else {
        	                        		
        	                        		replaceParameter(sheet,
           	                        			 "{{fanwei}}", "");
        	                        	}
        	                        	
        	                        	
        	                        	// L1 to L4 may be null and are cleared by the whole-sheet
        	                        	// replacement.
        	                        	String L1 = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID = 'Process_Architecture_L1'", new Object[] { pl_uuid });
        	                        	replaceParameter(sheet,
       	                        			 "{{L1}}", L1);
        	                        	String L2 = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID = 'Process_Architecture_L2'", new Object[] { pl_uuid });
        	                        	replaceParameter(sheet,
       	                        			 "{{L2}}", L2);
        	                        	String L3 = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID = 'Process_Architecture_L3'", new Object[] { pl_uuid });
        	                        	replaceParameter(sheet,
       	                        			 "{{L3}}", L3);
        	                        	String L4 = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID = 'Process_Architecture_L4'", new Object[] { pl_uuid });
        	                        	replaceParameter(sheet,
       	                        			 "{{L4}}", L4);
        	                        	
        	                        	// The process name again comes from the repository table
        	                        	// by ID.
        	                        	String process_name = DBSql.getString("select PLNAME from app_act_coe_pal_repository where ID = ?", new Object[] { pl_uuid });
        	                        	replaceParameter(sheet,
       	                        			 "{{process_name}}", process_name);
        	                        	 
      
        	    // 关闭文件输入流
        	    file.close();
        	                            	
        	    // 获取修订记录工作表
        	    HSSFSheet sheet_xd = workbook.getSheet("修订记录");
        	    
        	    // The revision sheet receives the process name as in the XSSF branch.
        	    replaceParameter(sheet_xd,
    	        			 "{{process_name}}", process_name);

        	 // 要替换的参数
    		 String[] parameters = {"{{number}}", "{{version}}", "{{company}}", "{{creauser}}", "{{date}}", "{{shen_user}}", "{{fuhe_user}}", "{{shenpi_user}}", "{{person}}"};

    		 int parameterRow = 3;

    		 int parameterCol = 0; // 替换参数的列

    		 int dataStartRow = 3;

    		 
    		 // A missing cache entry for pl_uuid makes getVersionHistoryTable throw, which ends in
    		 // the catch below.
    		 PALRepositoryModel palRepositoryModel = (PALRepositoryModel)PALRepositoryCache.getCache().get(pl_uuid);
     	   		
     	   		JSONArray versionHistoryTable = getVersionHistoryTable(palRepositoryModel);
        	 
         		// One row per version, oldest first.
         		String[][] data = new String[versionHistoryTable.size()][];
         		System.out.println("jsonArray>>>>>>>>>>"+versionHistoryTable);
         		
         		 
    			for (int i = 0; i < versionHistoryTable.size(); i++) {
    				JSONObject obj2 = versionHistoryTable.getJSONObject(i);
    				String[] versionRow = new String[parameters.length];
    				versionRow[0] =  String.valueOf(i+1);//编号
    				versionRow[1] = obj2.getString("P_versions");//版本号
    				versionRow[2] =  obj2.getString("Issuing_department");
    				versionRow[3] =  obj2.getString("Drafted_and_revised_by");
    				versionRow[4] =  obj2.getString("Drafted_and_revised_date");
    				versionRow[5] =  obj2.getString("auditor");
    				versionRow[6] =  obj2.getString("reviewer");
    				versionRow[7] =  obj2.getString("approver");
    				versionRow[8] =  obj2.getString("Contents_and_reasons_for_revision");
    				
    				
    				 data[i] = versionRow;
    			}
    			

    			 // 替换参数为具体内容
    			 for (int i = 0; i < parameters.length; i++) {
    				 String parameter = parameters[i];
    				 // Same rule as the XSSF branch: only the first version fills cell (3, 0), and
    				 // an empty history throws here.
    				 String replacement = data[0][i];
    				 replaceParameter(sheet_xd, parameter, replacement, parameterRow, parameterCol);
    			 }

    			 // 插入数据
    			 for (int i = 0; i < data.length; i++) {
    				 // Rows from index 3 downward are created again with one version each.
    				 insertData(sheet_xd, data[i], dataStartRow + i);
    			 }

        	    
        	    // The stream on this path was closed earlier, so the file can be overwritten.
        	    FileOutputStream outputStream = new FileOutputStream(dcContext.getFilePath());
        	    workbook.write(outputStream);
        	    
        	    // 关闭资源
        	    workbook.close();
        	    outputStream.close();
        	    
        	    System.out.println("封面参数替换完成！");
                                		
    	        	
    	                        }

    	                        System.out.println("Excel文件修改成功！");
							
    						} catch (Exception e) {
    							e.printStackTrace();
    							// Any failure in either Excel branch is rethrown, so the caller
    							// gets an error and not the ok result.
    							throw new IllegalStateException("Excel文件修改失败", e);
    						}
					}else if(name.endsWith(".pptx") || name.endsWith(".ppt")) {
						// 处理PowerPoint文件
						
						
UpfileModel model_old = new UpfileModel();
// Fixed ids locate the PowerPoint template, named with a fixed prefix plus the uploaded extension,
// so "a.pptx" looks up "ppt版本模板.pptx".
model_old.setUuid(UUIDGener.getUUID());
model_old.setPl_uuid("f9df56d7-a6b2-442c-9898-822619057493");
model_old.setShape_uuid("obj_7ebfdb24f36e469cb841988cbda035c8");
model_old.setDownload(1);
model_old.setCreateUser(UserContext.fromSessionId(sid).getUID());
model_old.setCreateTime(new Timestamp(System.currentTimeMillis()));
model_old.setType("s");
model_old.setFileName("ppt版本模板"+name.substring(name.lastIndexOf(".")));
DCContext dcContext_old = getDCContext(model_old,
UserContext.fromSessionId(sid));

// Uploaded file first, template second; this order sets the merged slide order that the reordering
// below depends on.
String[] filePaths = { dcContext.getFilePath(),dcContext_old.getFilePath()};
// The merge is first written to a file named dc.pptx in the upload's directory path, then read
// back from there.
String mergedFileName = dcContext.getPath()+"dc.pptx";
// 合并PPT文件
if (name.endsWith(".pptx") || name.endsWith(".ppt")) {
	 try {
         // This stream receives only the merged show; the final result is written later to the
         // uploaded file's own path.
         try (FileOutputStream outputStream = new FileOutputStream(mergedFileName)) {
			XMLSlideShow mergedSlideShow = new XMLSlideShow();
			 for (String fileName : filePaths) {
			     try (FileInputStream in = new FileInputStream(fileName); XMLSlideShow slideShow = new XMLSlideShow(in)) {
			     for (XSLFSlide slide : slideShow.getSlides()) {
			    	
			    	 // The page size is set again for every slide, so the size of the last file
			    	 // merged, the template, is the one kept.
			    	 mergedSlideShow.setPageSize(slideShow.getPageSize());
			    	 // importContent copies the slide into a new slide of the merged show;
			    	 // copyTextShapes and copyImages then run on the pair for each slide.
			    	 XSLFSlide newSlide = mergedSlideShow.createSlide().importContent(slide);
			    	 copyTextShapes(slide, newSlide);
			         copyImages(slide, newSlide);
			     }
			     }
			 }
			 // Both input shows are closed by their try-with-resources block as each file
			 // finishes, and the merged show is written only after all slides are in.
			 mergedSlideShow.write(outputStream);
		     mergedSlideShow.close();
		     outputStream.close();

		     XMLSlideShow slideShows;
		     // The merged file is read back into a new slide show, and all later edits work on
		     // this copy.
		     try (FileInputStream in = new FileInputStream(mergedFileName)) {
		         slideShows = new XMLSlideShow(in);
		     }
		     SDK.getLogAPI().consoleInfo("开始执行了吗");
		     List<XSLFSlide> slides = slideShows.getSlides();
		     SDK.getLogAPI().consoleInfo("幻灯片的大小是多少>>>>>>>"+slides.size());

		     // Needs at least two slides, or get throws IndexOutOfBoundsException. With uploaded
		     // U1, U2, U3 and template T1, T2 the list is U1 U2 U3 T1 T2, and this move gives T1
		     // U1 U2 U3 T2.
		     XSLFSlide secondToLastSlide = slides.get(slides.size()-2);

		     // 将倒数第二张幻灯片移动到第一个位置
		     slideShows.setSlideOrder(secondToLastSlide, 0);
		    
		    // A cache miss here makes getVersionHistoryTable throw NullPointerException, which is
		    // not an IOException and so is not caught below.
		    PALRepositoryModel palRepositoryModel = (PALRepositoryModel)PALRepositoryCache.getCache().get(pl_uuid);
    	   		
    	   		JSONArray versionHistoryTable = getVersionHistoryTable(palRepositoryModel);
       	 
        		System.out.println("jsonArray>>>>>>>>>>"+versionHistoryTable.toString());
        		 
        		 // process_name is used by the text-shape pass further down.
        		 String process_name = DBSql.getString("select PLNAME from app_act_coe_pal_repository where ID = ?", new Object[] { pl_uuid });
        	     
        		 // slideIndex follows the list position of each slide in the loop below.
        		 int slideIndex = 0;
    			for (XSLFSlide slide : slides) {
    			    for (XSLFShape shape : slide.getShapes()) {
    			        // Only table shapes are handled in this pass; text boxes are handled in
    			        // the later pass.
    			        if (shape instanceof XSLFTable) {
    			            
    			            XSLFTable table = (XSLFTable) shape;

    			          	 for (XSLFTableRow row : table.getRows()) {
    			          		
    			                 for (XSLFTableCell cell : row.getCells()) {
    			               	 
    			                      // 获取单元格的文本并进行替换
    			                      for (XSLFTextParagraph paragraph : cell.getTextParagraphs()) {
    			                          for (XSLFTextRun textRun : paragraph.getTextRuns()) {
    			                            // Replacement works on one run at a time, so a
    			                            // placeholder is replaced only when a single run holds
    			                            // all of its text.
    			                            String text = textRun.getRawText();
    			                            
    			                            // The eight property values are read again for every
    			                            // text run; none of them depends on the run.
    			                            String L1 = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID = 'Process_Architecture_L1'", new Object[] { pl_uuid });
    			                           
    			                            String  L2 = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID = 'Process_Architecture_L2'", new Object[] { pl_uuid });
    			                            
    			                            String  L3 = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID = 'Process_Architecture_L3'", new Object[] { pl_uuid });
    			                            
    			                            String  L4 = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID = 'Process_Architecture_L4'", new Object[] { pl_uuid });
    			                           
    			                            String fanwei = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID in( 'application','form_Scope_application')", new Object[] { pl_uuid });
    			                            
    			                            String file_number = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID IN('form_number','file_number')", new Object[] { pl_uuid });
    			                            
    			                            // {{file_version}} comes from the P_versions property
    			                            // of pl_uuid, not from the version history table.
    			                            String  P_versions= DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID IN('P_versions')", new Object[] { pl_uuid });
    			                            
    			                            String  file_date = DBSql.getString("select PROPERTYVALUE from APP_ACT_COE_PAL_PROP where PLID = ? and PROPERTYID IN('effective_date','form_effective_date') ", new Object[] { pl_uuid });
    			                            
    			                            if(UtilString.isNotEmpty(P_versions)) {
        			                        	
        			                        	text = text.replace("{{file_version}}", P_versions);
        			                        }else {
        			                        	
        			                        	text = text.replace("{{file_version}}", "");
        			                        }
    			                            
    			                            
    			                            if(UtilString.isNotEmpty(file_date)) {

    			                            	// The slide placeholder for the effective date is
    			                            	// {{file_data}}, unlike {{file_date}} on the Excel
    			                            	// cover.
    			                            	text = text.replace("{{file_data}}", file_date);
    			                            }else {
    			                            	
    			                            	text = text.replace("{{file_data}}", "");
    			                            }
    			                            
    			                            if(UtilString.isNotEmpty(file_number)) {
    			                            	
    			                            	text = text.replace("{{file_code}}", file_number);
    			                            }else {
    			                            	
    			                            	text = text.replace("{{file_code}}", "");
    			                            }
    			                            
    			                            if(UtilString.isNotEmpty(fanwei)) {
    			                            	
    			                            	text = text.replace("{{fanwei}}", fanwei);
    			                            }else {
    			                            	text = text.replace("{{fanwei}}", "");
    			                            }
    			                            
        		                        // A missing architecture level clears its placeholder.
        		                        text = text.replace("{{L1}}", L1 == null ? "" : L1);
        		                        text = text.replace("{{L2}}", L2 == null ? "" : L2);
        		                        text = text.replace("{{L3}}", L3 == null ? "" : L3);
        		                        text = text.replace("{{L4}}", L4 == null ? "" : L4);
        		                        // Writing the text back is needed because the changes so
        		                        // far exist only in the local string.
        		                        textRun.setText(text);
    			                        }
    			                       
    			                      }
    			                     }
    			                }

    			          	// slideIndex is the slide's position in the loop. The template's revision slide
    			          	// is still the last one here (it moves to position 1 below), so only its
    			          	// table is expanded with version rows; tables on the cover and on the
    			          	// uploaded slides only get the text replacement above.
    			          	if(slideIndex==slides.size()-1) {
    			          		
		                  	// Row 0 is taken as the header and row 1 as the row template, so the
		                  	// revision table needs at least two rows.
		                  	XSLFTableRow firstRow = table.getRows().get(1);
		                  	
		                  	// Clones are added before row 1's placeholders are filled below, so
		                  	// each clone still holds the placeholders. Three versions add two
		                  	// rows.
		                  	for (int i = 1; i < versionHistoryTable.size(); i++) {
		              		
		                      // addRow appends at the end of the table, after any rows it already
		                      // has.
		                      XSLFTableRow newRow = table.addRow();

		                      for (int col = 0; col < firstRow.getCells().size(); col++) {
		                          XSLFTableCell cell = firstRow.getCells().get(col);
		                          XSLFTableCell newCell = newRow.addCell();
		                          // Only the text, fill, border colours and widths, vertical
		                          // alignment, horizontal centring and the four insets are copied,
		                          // one by one.
		                          newCell.setText(cell.getText()); // 复示文本内容
		                          newCell.setFillColor(cell.getFillColor()); // 复示填充颜色
		                          
		                          // 将原始单元格(cell)的边框属性复制到新单元格(newCell)
		                          newCell.setBorderColor(TableCell.BorderEdge.bottom, cell.getBorderColor(TableCell.BorderEdge.bottom));
		                          newCell.setBorderColor(TableCell.BorderEdge.top, cell.getBorderColor(TableCell.BorderEdge.top));
		                          newCell.setBorderColor(TableCell.BorderEdge.left, cell.getBorderColor(TableCell.BorderEdge.left));
		                          newCell.setBorderColor(TableCell.BorderEdge.right, cell.getBorderColor(TableCell.BorderEdge.right));
		                          
		                          
		                          newCell.setBorderWidth(TableCell.BorderEdge.bottom, cell.getBorderWidth(TableCell.BorderEdge.bottom));
		                          newCell.setBorderWidth(TableCell.BorderEdge.top, cell.getBorderWidth(TableCell.BorderEdge.top));
		                          newCell.setBorderWidth(TableCell.BorderEdge.left, cell.getBorderWidth(TableCell.BorderEdge.left));
		                          newCell.setBorderWidth(TableCell.BorderEdge.right, cell.getBorderWidth(TableCell.BorderEdge.right));

		                          newCell.setVerticalAlignment(cell.getVerticalAlignment());

		                          newCell.setHorizontalCentered(cell.isHorizontalCentered());

		                          newCell.setLeftInset(cell.getLeftInset());
		                          newCell.setRightInset(cell.getRightInset());
		                          newCell.setTopInset(cell.getTopInset());
		                          newCell.setBottomInset(cell.getBottomInset());
		                          }
		                  	}
		                  
		                  // Version i is written to table row i+1: version 0 to row 1, version 1
		                  // to the first clone, and so on.
		                  for (int i = 0; i < versionHistoryTable.size(); i++) {
		              		
		              		JSONObject obj2  = versionHistoryTable.getJSONObject(i);
		              		if(i==0) {
					          
		              			for (int col = 0; col < firstRow.getCells().size(); col++) {
						              XSLFTableCell cell = firstRow.getCells().get(col);
						              String text = cell.getText();
						              // obj2 values come from getVersionHistoryTable;
						              // String.replace throws if any of them is null.
						              text = text.replace("{{version}}", obj2.getString("P_versions"));
						              text = text.replace("{{company}}", obj2.getString("Issuing_department"));
						              text = text.replace("{{creauser}}", obj2.getString("Drafted_and_revised_by"));
						              text = text.replace("{{date}}", obj2.getString("Drafted_and_revised_date"));
						              text = text.replace("{{shen_user}}", obj2.getString("auditor"));
						              text = text.replace("{{fuhe_user}}", obj2.getString("reviewer"));
						              text = text.replace("{{shenpi_user}}", obj2.getString("approver"));
						              text = text.replace("{{person}}", obj2.getString("Contents_and_reasons_for_revision"));
						              cell.setText(text);

						          }
		              		}else {
		              			
		              			//确定要操作的行
		              			System.out.println("版本2的时候怎么不进");
		              			// Row i+1 is a clone only when the table had exactly a header and
		              			// one template row before cloning; with three versions the clones
		              			// sit at rows 2 and 3.
		              			XSLFTableRow newRow = table.getRows().get(i+1);
		              			//循环当前表格的每一列
		              			
		              			
		              			for (int col = 0; col < newRow.getCells().size(); col++) {
							              XSLFTableCell cell = newRow.getCells().get(col);
							              String text = cell.getText();
							              text = text.replace("{{version}}", obj2.getString("P_versions"));
							              text = text.replace("{{company}}", obj2.getString("Issuing_department"));
							              text = text.replace("{{creauser}}", obj2.getString("Drafted_and_revised_by"));
							              text = text.replace("{{date}}", obj2.getString("Drafted_and_revised_date"));
							              text = text.replace("{{shen_user}}", obj2.getString("auditor"));
							              text = text.replace("{{fuhe_user}}", obj2.getString("reviewer"));
							              text = text.replace("{{shenpi_user}}", obj2.getString("approver"));
							              text = text.replace("{{person}}", obj2.getString("Contents_and_reasons_for_revision"));
							              cell.setText(text);
							          }
		              			
		              		}

		              	}
		                  
    			          	}
    			          	// Runs once for every table on every slide, whether or not that
    			          	// table's rows were expanded.
    			          	SDK.getLogAPI().consoleInfo("asddasdasdas");
    			        }
    			    }
    			    
    			    slideIndex++;
    			}
    			
    			// Second pass over text shapes only; tables are not text shapes, so
    			// {{process_name}} inside table cells is not replaced here.
    			for (XSLFSlide slide : slides) {
    			    for (XSLFShape shape : slide.getShapes()) {
    			        if (shape instanceof XSLFTextShape) {
    			            XSLFTextShape textShape = (XSLFTextShape) shape;
    			           
    			            for (XSLFTextParagraph paragraph : textShape.getTextParagraphs()) {
    			                for (XSLFTextRun textRun : paragraph.getTextRuns()) {
    			                    String text = textRun.getRawText();
    			                    // process_name must be non-null here, because String.replace
    			                    // throws on a null replacement even when the run has no
    			                    // placeholder.
    			                    text = text.replace("{{process_name}}",
   		        					process_name);
    			                    textRun.setText(text);
    			                }
    			            }
    			        }
    			    }
    			}
		    // 将最后一张幻灯片移动到第二个位置
    		XSLFSlide lastSlide = slides.get(slides.size()-1);

		    // Continuing the example, T1 U1 U2 U3 T2 becomes T1 T2 U1 U2 U3: the template's two
		    // slides come first, followed by the uploaded slides.
		    slideShows.setSlideOrder(lastSlide, 1);
		    
		     // 保存到文件中
	         FileOutputStream out = new FileOutputStream(dcContext.getFilePath());
	         // The reordered and filled show replaces the uploaded file, while dc.pptx still holds
	         // the unfilled merge.
	         slideShows.write(out);
	         // 关闭资源
	         slideShows.close();
	       out.close();
    
         // Any IOException above is wrapped as UncheckedIOException, so the caller does not get
         // the ok result.
         SDK.getLogAPI().consoleInfo("移动文件位置替换完成");
    
		}
 } catch (IOException e) {
     e.printStackTrace();
     throw new UncheckedIOException(e);
 }	        
	
}
					}
				
			
                     
    	        }
    	        
    	 // A failure in either branch is thrown above, so ok is only answered when the file was
    	 // filled (or when the id or name is not one that is processed).
    	 JSONObject result = new JSONObject();
    	 
    	 // The same ok message is returned for the Excel, PowerPoint and skipped paths.
    	 result.put("ok","Excel文件修改成功");
    	 
    	 return result;
		
	}
    
    
    /**
     * Builds one JSON object per version of the process, from the oldest up to the given model's
     * version. Each object holds a display version and six text attributes, with "&" escaped and
     * line breaks removed, and the draft date reformatted when it parses.
     */
    public JSONArray getVersionHistoryTable(PALRepositoryModel repositoryModel) {
		JSONArray versionHistoryTable = new JSONArray();
		
			// All models that share the given model's version id are taken from the cache.
			List<PALRepositoryModel> list = PALRepositoryCache.getByVersionId(repositoryModel.getVersionId());
			// 排序
			list.sort((m1, m2) -> {
				// Sorted by version, ascending, so index 0 of the result is the oldest version
				// shown.
				return m1.getVersion() - m2.getVersion() > 0 ? 1 : -1;
			});
			for (PALRepositoryModel model : list) {
				// Versions after the given one are left out; with versions 1, 2, 3 and a current
				// version of 2, only 1 and 2 are returned.
				if (model.getVersion() > repositoryModel.getVersion()) {
		    		//不能查看大于当前选中版本的数据
		    		continue;
		    	}
				
				JSONObject obj = new JSONObject();
				
				Map<String, JSONObject> map = PALRepositoryQueryAPIManager.queryRepositoryAttributeById(model.getId());
				
				String attr = "P_versions";
				String val = "";
				
				// The display version is the first character, a dot, and the last character of the
				// version's string form, so "12" gives "V1.2" and "3" gives "V3.0".
				String plvers = String.valueOf(model.getVersion());
				String plver = "";
				if (!"".equals(plvers)) {
					if (plvers.length() > 1) {
						plver = plvers.charAt(0) + "."
								+ plvers.substring(plvers.length() - 1);
					} else {
						plver = plvers.charAt(0) + ".0";
					}
				}
				obj.put(attr, "V"+plver);
				
				
				attr = "Issuing_department";
				// A missing attribute becomes an empty string. "&" is escaped as "&amp;" and line
				// breaks are removed so each value fits on one row.
				val = specialCharTransfer(map.containsKey(attr) ?map.get(attr).getString("text") :"").replace("\n", "");
				obj.put(attr, val);
				
				
				attr = "Drafted_and_revised_by";
				val = specialCharTransfer(map.containsKey(attr) ?map.get(attr).getString("text") :"").replace("\n", "");
				obj.put(attr, val);
				
				attr = "Drafted_and_revised_date";
				val = specialCharTransfer(map.containsKey(attr) ?map.get(attr).getString("text") :"").replace("\n", "");
				
				// A non-empty draft date is parsed and rewritten in year年month月day日 form; parseInt
				// drops a leading zero from the month, so month 05 is shown as 5.
				if(UtilString.isNotEmpty(val)) {
					try {
						Timestamp timestamp = UtilDate.parseTsFromDateTime(val);
						
						val = UtilDate.yearFormat(timestamp) +"年"+
								Integer.parseInt(UtilDate.monthFormat(timestamp)) +"月"+
								UtilDate.dayFormat(timestamp) + "日";
								
					} catch (Exception e) {
						// On a parse failure the escaped text is kept as it was and the row is
						// still added.
						e.printStackTrace();
						
					}
				}
				obj.put(attr, val);
				
				
				attr = "auditor";
				val = specialCharTransfer(map.containsKey(attr) ?map.get(attr).getString("text") :"").replace("\n", "");
				obj.put(attr, val);
				
				attr = "reviewer";
				val = specialCharTransfer(map.containsKey(attr) ?map.get(attr).getString("text") :"").replace("\n", "");
				obj.put(attr, val);
				
				attr = "approver";
				val = specialCharTransfer(map.containsKey(attr) ?map.get(attr).getString("text") :"").replace("\n", "");
				obj.put(attr, val);
				
				attr = "Contents_and_reasons_for_revision";
				val = specialCharTransfer(map.containsKey(attr) ?map.get(attr).getString("text") :"").replace("\n", "");
				obj.put(attr, val);
				// Each object holds the same seven keys, which are the names both upfile branches
				// read.
				versionHistoryTable.add(obj);
			}
		return versionHistoryTable;
	}

	/**
	 * Builds the storage context for a model through the COE_Upfile profile of the PAL app, and
	 * returns null when that profile is not found.
	 */
	public DCContext getDCContext(UpfileModel model, UserContext uc) {
         DCContext dc = null;
         DCPluginProfile profile = DCProfileManager.getDCProfile("com.actionsoft.apps.coe.pal", "COE_Upfile");
         if (profile != null) {
             // Type "f" keys the location by "file" and pl_uuid; any other type, such as the "s"
             // used by upfile, keys it by pl_uuid and shape_uuid.
             if ("f".equals(model.getType())) {
                 dc = new DCContext(uc, profile, "com.actionsoft.apps.coe.pal", "file", model.getPl_uuid(), model.getFileName());
             } else {
                 dc = new DCContext(uc, profile, "com.actionsoft.apps.coe.pal", model.getPl_uuid(), model.getShape_uuid(), model.getFileName());
             }
         }
         return dc;
     }
}

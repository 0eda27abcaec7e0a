package ixnozo.org.evaluationsystem.plapp.utils;

/**
 * Process-wide state shared between screens.
 */
public class ConstantUtils {

    public static String token;
    public static int userId;

    // 学生列表是否需要重新加载
    public static boolean NEED_REFRESH = true;
    // 当前选中学生的卡号
    public static String INDEX_STU = "";

    // 侧滑菜单中选中的年级, 班级及其位置
    public static int GRADE_ID;
    public static int CLASS_ID;
    public static int CLASS_INDEX;
}

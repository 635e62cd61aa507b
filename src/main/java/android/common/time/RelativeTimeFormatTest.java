/*
 * Checks four static formatters of RelativeTimeFormat (magazine, news, social and chat) against
 * fixed pairs of current and target timestamps, and prints each actual string beside its expected
 * one. test() drives the whole run. Each case goes to a helper that parses both timestamps with
 * one pattern, calls the matching formatter's format(now, target), and compares the result with
 * equals. Nothing is asserted or counted, so a mismatch shows only as a row of "!" in standard
 * output and the run carries on. The helpers share no state, and each builds its own parser.
 */
package android.common.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Has no fields and only static methods, so nothing here needs an instance.
 */
public class RelativeTimeFormatTest {
	/**
	 * Runs every case in a fixed order: magazine, then news, social and chat. Each call prints one
	 * line, or a stack trace if a timestamp fails to parse. Every case passes the same language
	 * argument, and every expected string is Chinese.
	 */
	public static void test(){
		//杂志的测试
		//今天
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/10 13:10:18", "2052", "今天");
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/10 00:00:00", "2052", "今天");		
		RelativeTimeFormatTest.magazineTest("2013/10/10 23:59:59", "2013/10/10 23:59:59", "2052", "今天");
		//显示X天前
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/09 13:10:18", "2052", "1天前");
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/09 00:00:00", "2052", "1天前");
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/09 23:59:59", "2052", "1天前");
		// Only 10 hours 45 minutes 43 seconds separate these instants, yet 1天前 is expected, so the
		// day count follows calendar dates rather than elapsed time.
		RelativeTimeFormatTest.magazineTest("2013/10/10 00:00:00", "2013/10/09 13:14:17", "2052", "1天前");
		
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:03:17", "2013/10/07 13:10:18", "2052", "3天前");
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/07 00:00:00", "2052", "3天前");
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/07 23:59:59", "2052", "3天前");
		
		// Seven calendar days back is the furthest case that expects the 天前 form. Eight days back
		// (10/10 against 10/02) expects the month-day form.
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/03 13:10:18", "2052", "7天前");
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/03 00:00:00", "2052", "7天前");
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/03 23:59:59", "2052", "7天前");
		//显示X月X日
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/02 13:14:17", "2052", "10月2日");
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/02 00:00:00", "2052", "10月2日");
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/10/02 23:59:59", "2052", "10月2日");
		// A target in the previous month expects the month-day form even when it is only one
		// calendar day back, here 04/01 against 03/31, instead of 1天前.
		RelativeTimeFormatTest.magazineTest("2013/04/01 13:14:17", "2013/03/31 22:34:23", "2052", "3月31日");
		
		RelativeTimeFormatTest.magazineTest("2013/04/01 13:14:17", "2013/03/31 00:00:00", "2052", "3月31日");
		RelativeTimeFormatTest.magazineTest("2013/04/01 00:00:00", "2013/03/31 23:59:59", "2052", "3月31日");
		//显示X年X月X日
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2012/12/30 13:10:18", "2052", "2012年12月30日");
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2012/01/01 00:00:00", "2052", "2012年1月1日");
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2012/12/31 23:59:59", "2052", "2012年12月31日");
		RelativeTimeFormatTest.magazineTest("2013/01/01 13:14:17", "2012/12/31 13:14:18", "2052", "2012年12月31日");
		//目标时间晚于当前时间显示“今天”
		RelativeTimeFormatTest.magazineTest("2013/10/10 13:14:17", "2013/12/31 13:14:18", "2052", "今天");
		RelativeTimeFormatTest.magazineTest("2012/12/31 23:59:59", "2013/01/01 00:00:00", "2052", "今天");
		
		//新闻的测试
		RelativeTimeFormatTest.newsTest("2013/10/10 13:14:17", "2013/10/10 13:14:02", "2052", "刚刚");
		RelativeTimeFormatTest.newsTest("2013/10/10 13:15:17", "2013/10/10 13:14:18", "2052", "刚刚");
		RelativeTimeFormatTest.newsTest("2013/10/10 13:14:17", "2013/10/10 13:14:17", "2052", "刚刚");
		RelativeTimeFormatTest.newsTest("2013/10/10 13:50:59", "2013/10/10 13:50:00", "2052", "刚刚");
		
		// 74 seconds back expects 1分钟前, and so does 119 seconds back (13:15:16 against 13:13:17),
		// so minutes are counted whole, not rounded up.
		RelativeTimeFormatTest.newsTest("2013/10/10 13:14:17", "2013/10/10 13:13:03", "2052", "1分钟前");
		RelativeTimeFormatTest.newsTest("2013/10/10 13:15:16", "2013/10/10 13:13:17", "2052", "1分钟前");
		RelativeTimeFormatTest.newsTest("2013/10/10 13:14:17", "2013/10/10 13:13:17", "2052", "1分钟前");
		
		// 59 minutes 59 seconds back is the largest minute value expected before the hour form
		// takes over.
		RelativeTimeFormatTest.newsTest("2013/10/10 13:14:17", "2013/10/10 12:14:18", "2052", "59分钟前");
		
		// Hours also round down. 1 hour 11 minutes 56 seconds, 1 hour 59 minutes 59 seconds and
		// exactly 3600 seconds all expect 1小时前, and 6 hours 3 minutes 53 seconds expects 6小时前.
		RelativeTimeFormatTest.newsTest("2013/10/10 13:14:17", "2013/10/10 12:02:21", "2052", "1小时前");
		RelativeTimeFormatTest.newsTest("2013/10/10 14:14:17", "2013/10/10 12:14:18", "2052", "1小时前");
		RelativeTimeFormatTest.newsTest("2013/10/10 13:14:17", "2013/10/10 12:14:17", "2052", "1小时前");
		RelativeTimeFormatTest.newsTest("2013/10/10 13:14:17", "2013/10/10 07:10:24", "2052", "6小时前");
		
		// 23 hours 59 minutes 59 seconds within one day expects 23小时前, while one second back
		// across midnight expects 昨天 23:59. A change of calendar day therefore outranks the hour
		// count.
		RelativeTimeFormatTest.newsTest("2013/10/10 23:59:59", "2013/10/10 00:00:00", "2052", "23小时前");
		RelativeTimeFormatTest.newsTest("2013/10/10 00:00:00", "2013/10/09 23:59:59", "2052", "昨天 23:59");
		
		
		// A target on the previous day shows 昨天 plus the target's 24-hour HH:mm with seconds
		// dropped (13:14:27 shows 13:14). Month and year boundaries do not change this form.
		RelativeTimeFormatTest.newsTest("2013/10/10 13:14:17", "2013/10/09 13:14:27", "2052", "昨天 13:14");
		RelativeTimeFormatTest.newsTest("2013/10/10 23:59:59", "2013/10/09 00:00:00", "2052", "昨天 00:00");
		
		RelativeTimeFormatTest.newsTest("2013/02/01 13:34:34", "2013/01/31 12:23:33", "2052", "昨天 12:23");
		
		RelativeTimeFormatTest.newsTest("2013/01/01 13:14:17", "2012/12/31 13:14:34", "2052", "昨天 13:14");
		// News has no 前天 form. Two calendar days back already expects month-day plus HH:mm, and so
		// does any earlier date in the same year, back to 1月1日.
		RelativeTimeFormatTest.newsTest("2013/10/10 00:00:00", "2013/10/08 23:59:59", "2052", "10月8日 23:59");
		RelativeTimeFormatTest.newsTest("2013/12/01 13:14:17", "2013/10/04 13:14:30", "2052", "10月4日 13:14");
		
		RelativeTimeFormatTest.newsTest("2013/12/31 23:59:59", "2013/01/01 00:00:00", "2052", "1月1日 00:00");
		
		// A target in an earlier year expects the date alone with no time, even when it is only
		// two days back across New Year, as in the second case.
		RelativeTimeFormatTest.newsTest("2013/04/01 10:30:30", "2012/10/10 13:14:32", "2052", "2012年10月10日");
		RelativeTimeFormatTest.newsTest("2013/01/02 00:00:00", "2012/12/31 23:59:59", "2052", "2012年12月31日");
		
		// Future targets, whether a month ahead or one second ahead across a year boundary, expect
		// 刚刚.
		RelativeTimeFormatTest.newsTest("2013/09/10 13:17:17", "2013/10/10 13:14:17", "2052", "刚刚");
		
		RelativeTimeFormatTest.newsTest("2013/10/08 22:22:22", "2013/10/08 22:22:23", "2052", "刚刚");						
		RelativeTimeFormatTest.newsTest("2012/12/31 23:59:59", "2013/01/01 00:00:00", "2052", "刚刚");
		
		//社交的测试
		RelativeTimeFormatTest.socialTest("2013/10/10 13:14:17", "2013/10/10 13:14:02", "2052", "刚刚");
		RelativeTimeFormatTest.socialTest("2013/10/10 13:15:17", "2013/10/10 13:14:18", "2052", "刚刚");
		RelativeTimeFormatTest.socialTest("2013/10/10 13:14:17", "2013/10/10 13:14:17", "2052", "刚刚");
		RelativeTimeFormatTest.socialTest("2013/10/10 13:50:59", "2013/10/10 13:50:00", "2052", "刚刚");
		
		RelativeTimeFormatTest.socialTest("2013/10/10 13:14:17", "2013/10/10 13:13:03", "2052", "1分钟前");
		RelativeTimeFormatTest.socialTest("2013/10/10 13:15:16", "2013/10/10 13:13:17", "2052", "1分钟前");
		RelativeTimeFormatTest.socialTest("2013/10/10 13:14:17", "2013/10/10 13:13:17", "2052", "1分钟前");
		
		RelativeTimeFormatTest.socialTest("2013/10/10 13:14:17", "2013/10/10 12:14:18", "2052", "59分钟前");
		
		RelativeTimeFormatTest.socialTest("2013/10/10 13:14:17", "2013/10/10 12:02:21", "2052", "1小时前");
		RelativeTimeFormatTest.socialTest("2013/10/10 14:14:17", "2013/10/10 12:14:18", "2052", "1小时前");
		RelativeTimeFormatTest.socialTest("2013/10/10 13:14:17", "2013/10/10 12:14:17", "2052", "1小时前");
		RelativeTimeFormatTest.socialTest("2013/10/10 13:14:17", "2013/10/10 07:10:24", "2052", "6小时前");
		
		RelativeTimeFormatTest.socialTest("2013/10/10 23:59:59", "2013/10/10 00:00:00", "2052", "23小时前");
		RelativeTimeFormatTest.socialTest("2013/10/10 00:00:00", "2013/10/09 23:59:59", "2052", "昨天 23:59");		
		RelativeTimeFormatTest.socialTest("2013/10/10 13:14:15", "2013/10/09 13:14:27", "2052", "昨天 13:14");
		RelativeTimeFormatTest.socialTest("2013/10/10 23:59:59", "2013/10/09 00:00:00", "2052", "昨天 00:00");		
		RelativeTimeFormatTest.socialTest("2013/02/01 13:34:34", "2013/01/31 12:23:33", "2052", "昨天 12:23");		
		RelativeTimeFormatTest.socialTest("2013/01/01 13:14:17", "2012/12/31 13:14:34", "2052", "昨天 13:14");
		// Unlike news, two calendar days back expects 前天 plus HH:mm, including across month and
		// year boundaries.
		RelativeTimeFormatTest.socialTest("2013/10/10 00:00:00", "2013/10/08 23:59:59", "2052", "前天 23:59");
		RelativeTimeFormatTest.socialTest("2013/10/10 13:14:17", "2013/10/08 13:14:27", "2052", "前天 13:14");
		RelativeTimeFormatTest.socialTest("2013/10/10 23:59:59", "2013/10/08 00:00:00", "2052", "前天 00:00");		
		RelativeTimeFormatTest.socialTest("2013/02/02 13:34:34", "2013/01/31 12:23:33", "2052", "前天 12:23");		
		RelativeTimeFormatTest.socialTest("2013/01/02 13:14:17", "2012/12/31 13:14:34", "2052", "前天 13:14");		
		
		
		// Three calendar days back (10/11 00:00:00 against 10/08 23:59:59) is where social falls
		// through to month-day plus time.
		RelativeTimeFormatTest.socialTest("2013/10/11 00:00:00", "2013/10/08 23:59:59", "2052", "10月8日 23:59");
		RelativeTimeFormatTest.socialTest("2013/12/01 13:14:17", "2013/10/04 13:14:30", "2052", "10月4日 13:14");
		
		RelativeTimeFormatTest.socialTest("2013/12/31 23:59:59", "2013/01/01 00:00:00", "2052", "1月1日 00:00");
		
		// In social, an earlier-year target reaches the date-only year form only at three calendar
		// days back, since 2013/01/02 against 2012/12/31 still expects 前天 13:14.
		RelativeTimeFormatTest.socialTest("2013/04/01 10:30:30", "2012/10/10 13:14:32", "2052", "2012年10月10日");
		RelativeTimeFormatTest.socialTest("2013/01/03 00:00:00", "2012/12/31 23:59:59", "2052", "2012年12月31日");
		
		// As in news, a target later than now expects 刚刚.
		RelativeTimeFormatTest.socialTest("2013/09/10 13:17:17", "2013/10/10 13:14:17", "2052", "刚刚");
		
		RelativeTimeFormatTest.socialTest("2013/10/08 22:22:22", "2013/10/08 22:22:23", "2052", "刚刚");
		
		RelativeTimeFormatTest.socialTest("2012/12/31 23:59:59", "2013/01/01 00:00:00", "2052", "刚刚");
		
		//聊天的测试
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:02", "2013/10/10 13:14:02", "2052", "下午13:14");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:15:17", "2013/10/10 00:00:00", "2052", "凌晨00:00");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:17", "2013/10/10 05:59:59", "2052", "凌晨05:59");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:50:59", "2013/10/10 06:00:00", "2052", "早上06:00");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:17", "2013/10/10 09:59:59", "2052", "早上09:59");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:15:16", "2013/10/10 10:00:00", "2052", "上午10:00");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:17", "2013/10/10 11:59:59", "2052", "上午11:59");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:17", "2013/10/10 12:00:00", "2052", "中午12:00");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:17", "2013/10/10 12:59:59", "2052", "中午12:59");
		RelativeTimeFormatTest.chatTest("2013/10/10 14:14:17", "2013/10/10 13:00:00", "2052", "下午13:00");			
		RelativeTimeFormatTest.chatTest("2013/10/10 23:14:17", "2013/10/10 17:59:59", "2052", "下午17:59");
		RelativeTimeFormatTest.chatTest("2013/10/10 23:14:18", "2013/10/10 18:00:00", "2052", "晚上18:00");
		RelativeTimeFormatTest.chatTest("2013/10/10 23:59:59", "2013/10/10 23:59:59", "2052", "晚上23:59");
		// The previous day and the day before prefix 昨天 or 前天 and a space to the same
		// period-and-time form.
		RelativeTimeFormatTest.chatTest("2013/10/10 00:00:00", "2013/10/09 23:59:59", "2052", "昨天 晚上23:59");
		
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:17", "2013/10/09 13:14:27", "2052", "昨天 下午13:14");
		RelativeTimeFormatTest.chatTest("2013/10/10 23:59:59", "2013/10/09 00:00:00", "2052", "昨天 凌晨00:00");
		RelativeTimeFormatTest.chatTest("2013/02/01 13:34:34", "2013/01/31 12:23:33", "2052", "昨天 中午12:23");
		RelativeTimeFormatTest.chatTest("2013/01/01 13:14:17", "2012/12/31 13:14:34", "2052", "昨天 下午13:14");
		RelativeTimeFormatTest.chatTest("2013/10/10 00:00:00", "2013/10/08 23:59:59", "2052", "前天 晚上23:59");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:17", "2013/10/08 13:14:27", "2052", "前天 下午13:14");
		RelativeTimeFormatTest.chatTest("2013/10/10 23:59:59", "2013/10/08 00:00:00", "2052", "前天 凌晨00:00");		
		RelativeTimeFormatTest.chatTest("2013/02/02 13:34:34", "2013/01/31 12:23:33", "2052", "前天 中午12:23");		
		RelativeTimeFormatTest.chatTest("2013/01/02 13:14:17", "2012/12/31 13:14:34", "2052", "前天 下午13:14");
		
		// Three or more calendar days back in the same year prefixes the month and day, and these
		// cases again cover every band edge.
		RelativeTimeFormatTest.chatTest("2013/10/10 13:15:17", "2013/10/07 00:00:00", "2052", "10月7日 凌晨00:00");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:17", "2013/10/07 05:59:59", "2052", "10月7日 凌晨05:59");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:50:59", "2013/10/07 06:00:00", "2052", "10月7日 早上06:00");			
		
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:17", "2013/10/07 09:59:59", "2052", "10月7日 早上09:59");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:15:16", "2013/10/07 10:00:00", "2052", "10月7日 上午10:00");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:17", "2013/10/07 11:59:59", "2052", "10月7日 上午11:59");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:17", "2013/10/07 12:00:00", "2052", "10月7日 中午12:00");
		RelativeTimeFormatTest.chatTest("2013/10/10 13:14:17", "2013/10/07 12:59:59", "2052", "10月7日 中午12:59");
		RelativeTimeFormatTest.chatTest("2013/10/10 14:14:17", "2013/10/07 13:00:00", "2052", "10月7日 下午13:00");			
		RelativeTimeFormatTest.chatTest("2013/10/10 23:14:17", "2013/10/07 17:59:59", "2052", "10月7日 下午17:59");
		RelativeTimeFormatTest.chatTest("2013/10/10 23:14:18", "2013/10/07 18:00:00", "2052", "10月7日 晚上18:00");
		RelativeTimeFormatTest.chatTest("2013/10/10 23:59:59", "2013/10/07 23:59:59", "2052", "10月7日 晚上23:59");
		
		// A target in an earlier year expects the date followed by one trailing space and no time.
		RelativeTimeFormatTest.chatTest("2013/04/01 10:30:30", "2012/03/10 13:14:32", "2052", "2012年3月10日 ");
		RelativeTimeFormatTest.chatTest("2013/01/03 00:00:00", "2012/12/31 23:59:59", "2052", "2012年12月31日 ");
		// A future target expects the same-day period form of the target's own time, even a month
		// ahead or across a year boundary.
		RelativeTimeFormatTest.chatTest("2013/09/10 13:17:17", "2013/10/10 13:14:17", "2052", "下午13:14");
		RelativeTimeFormatTest.chatTest("2013/10/08 12:22:22", "2013/10/08 22:22:23", "2052", "晚上22:22");
		RelativeTimeFormatTest.chatTest("2012/12/31 23:59:59", "2013/01/01 00:00:00", "2052", "凌晨00:00");
				 
	}
	  /**
	   * Parses both timestamps and runs the magazine formatter with now first and target second.
	   * It prints the actual string, then "=" marks on an exact match or "!" marks otherwise, then
	   * the expected string. Parsing uses the JVM default time zone for both values.
	   */
	  public static void magazineTest(String now,String target,String langyage,String result){
   	   	  // A new parser for each call keeps calls independent, because SimpleDateFormat holds
   	   	  // mutable state and is not thread-safe.
   	   	  SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
   	   	  try {
			   Date dateNow=sdf.parse(now);
			   Date dateTarget=sdf.parse(target);
			  
			   // The comparison is an exact String.equals, so a trailing space or a zero-padded
			   // digit counts as a mismatch.
			   if(RelativeTimeFormat.magazineIRelativeTimeFormat.format(dateNow, dateTarget).equals(result))
				   System.out.println("电子文章:  "+RelativeTimeFormat.magazineIRelativeTimeFormat.format(dateNow, dateTarget)+"==================="+result);
			   else
				   System.out.println("电子文章:  "+RelativeTimeFormat.magazineIRelativeTimeFormat.format(dateNow, dateTarget)+"!!!!!!!!!!!!!!!!!!!"+result);
			   
			} catch (ParseException e) {
				// If a timestamp does not match the pattern, the case prints this trace instead of
				// a result line, and the run goes on.
				e.printStackTrace();
			}
	   	   
      }
	  
	  /**
	   * Follows the same flow as magazineTest but goes through the news formatter and labels the
	   * output 新闻.
	   */
	  public static void newsTest(String now,String target,String langyage,String result){
   	   	  SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
   	   	  try {
			   Date dateNow=sdf.parse(now);
			   Date dateTarget=sdf.parse(target);
			  
			   if(RelativeTimeFormat.newsIRelativeTimeFormat.format(dateNow, dateTarget).equals(result))
				   System.out.println("新闻:  "+RelativeTimeFormat.newsIRelativeTimeFormat.format(dateNow, dateTarget)+"==================="+result);
			   else
				   System.out.println("新闻:  "+RelativeTimeFormat.newsIRelativeTimeFormat.format(dateNow, dateTarget)+"!!!!!!!!!!!!!!!!!!!"+result);
			   
			} catch (ParseException e) {
				e.printStackTrace();
			}
	   	   
      }
	  
	  
	  /**
	   * Follows the same flow but goes through the social formatter and labels the output 社交.
	   */
	  public static void socialTest(String now,String target,String langyage,String result){
   	   	  SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
   	   	  try {
			   Date dateNow=sdf.parse(now);
			   Date dateTarget=sdf.parse(target);
			   if(RelativeTimeFormat.socialIRelativeTimeFormat.format(dateNow, dateTarget).equals(result))
				   System.out.println("社交:  "+RelativeTimeFormat.socialIRelativeTimeFormat.format(dateNow, dateTarget)+"==================="+result);
			   else
				   System.out.println("社交:  "+RelativeTimeFormat.socialIRelativeTimeFormat.format(dateNow, dateTarget)+"!!!!!!!!!!!!!!!!!!!"+result);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	   	   
      }
	  
	  /**
	   * Follows the same flow but goes through the chat formatter and labels the output 聊天.
	   */
	  public static void chatTest(String now,String target,String langyage,String result){
   	   	  SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
   	   	  try {
			   Date dateNow=sdf.parse(now);
			   Date dateTarget=sdf.parse(target);
			   if(RelativeTimeFormat.chatIRelativeTimeFormat.format(dateNow, dateTarget).equals(result))
				   System.out.println("聊天:  "+RelativeTimeFormat.chatIRelativeTimeFormat.format(dateNow, dateTarget)+"==================="+result);
			   else
				   System.out.println("聊天:  "+RelativeTimeFormat.chatIRelativeTimeFormat.format(dateNow, dateTarget)+"!!!!!!!!!!!!!!!!!!!"+result);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	   	   
      }
}

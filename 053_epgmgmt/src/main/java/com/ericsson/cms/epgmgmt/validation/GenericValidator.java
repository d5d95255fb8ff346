/*
 * Validates form input, adding a message to the caller's errorMessages list for each failure
 * instead of throwing, so many checks can gather into one list. Each message is read from
 * ErrorMessages by key and filled in with MessageFormat, mostly using the rejected value. Most
 * checks let null or blank input pass so optional fields are allowed, while the required-field
 * checks report blank input. Folder checks go from syntax to existence, then either a
 * write-permission test on non-Windows hosts or creation of the missing folder with mkdirs.
 */
package com.ericsson.cms.epgmgmt.validation;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.util.FileUtil;
import com.ericsson.cms.epgmgmt.util.MailUtil;

import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validator for general input value type, such as email, number string, date string, etc.
 * 
 */
public class GenericValidator implements IGenericValidator {

    private static Logger logger = LoggerFactory.getLogger(GenericValidator.class);

    /**
     * matches() must cover the whole path, and none of the characters @ ~ # * % $ ? : may appear;
     * "/data/epg" passes, "/data/e?pg" fails.
     */
    private static final Pattern FOLDER_PATTERN = Pattern.compile("[^\\@\\~#*%$#?:]+");

    private static final String IPADDRESS_PATTERN = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

    /**
     * Dot-separated labels that start with a letter and end with a letter or digit, with hyphens
     * or underscores allowed inside; "epg-host.local" matches, "1host" does not.
     */
    private static Pattern hostPattern = Pattern.compile(
            "^(([a-zA-Z]|[a-zA-Z][a-zA-Z0-9\\-\\_]*[a-zA-Z0-9])\\.)*([A-Za-z]|[A-Za-z][A-Za-z0-9\\-\\_]*[A-Za-z0-9])$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Digits only, with no sign or decimal point, so "-5" and "1.5" are rejected.
     */
    private static final Pattern DIGITAL_PATTERN = Pattern.compile("\\d+");

    private static final String EMAIL_INVALID = "epgmgmt.email.invalid";

    protected EntityManager entityManager;

    /**
     * @param emailValue
     * @param errorMessages
     */
    protected void validateEmailSyntax(final String emailValue, final List<String> errorMessages) {
        // When MailUtil rejects a non-blank value, getDelimiter decides the path: a null delimiter
        // reports the whole value, and otherwise each split part is only checked for an '@'. Blank
        // or accepted values fall to validateEmail, which ignores blank input.
        if (StringUtils.isNotBlank(emailValue) && !MailUtil.validateEmailAddress(emailValue)) {
            String key = MailUtil.getDelimiter(emailValue);
            if (key == null) {
                Object[] values = { emailValue };
                errorMessages.add(MessageFormat.format(ErrorMessages.getString(EMAIL_INVALID), values));
            } else {
                // String.split treats the delimiter as a regular expression.
                String[] mailList = emailValue.split(key);
                for (int i = 0; i < mailList.length; i++) {
                    this.validateEmail(mailList[i], errorMessages, EMAIL_INVALID);
                }
            }
        } else {
            this.validateEmail(emailValue, errorMessages, EMAIL_INVALID);
        }
    }

    /**
     * @param emailValue
     * @param errorMessages
     * @param errorKey
     */
    public void validateEmail(final String emailValue, final List<String> errorMessages, final String errorKey) {
        // Only the presence of '@' is tested: "user@" passes, "user.example" fails.
        if (StringUtils.isNotBlank(emailValue) && emailValue.indexOf('@') == -1) {
            Object[] values = { emailValue };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString(errorKey), values));
        }
    }

    /**
     * @param numberValue
     * @param errorMessages
     */
    public void validateNumberValue(final String numberValue, final List<String> errorMessages) {
        // "12a" is reported; null, "" and "   " are skipped.
        if (StringUtils.isNotBlank(numberValue) && !DIGITAL_PATTERN.matcher(numberValue).matches()) {
            Object[] values = { numberValue };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.number.invalid"), values));
        }
    }

    /**
     * @param dateValue
     * @param formats
     * @param errorMessages
     */
    public void validateDateValue(final String dateValue, final String[] formats, final List<String> errorMessages) {
        // parseDate tries each format in order and succeeds on the first that fits. A null value
        // or null formats array makes it throw IllegalArgumentException, which this catch does not
        // handle.
        try {
            DateUtils.parseDate(dateValue, formats);
        } catch (ParseException e) {
            // Formats are listed with " or ", e.g. {"yyyy-MM-dd", "yyyy-MM-dd HH:mm"} becomes
            // "yyyy-MM-dd or yyyy-MM-dd HH:mm".
            Object[] values = { dateValue, StringUtils.join(formats, " or ") };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.date.invalid"), values));
        }
    }

    /**
     * Re-usable validation method.
     * 
     * @param startTime
     * @param endTime
     * @param dayRangeLimit
     * @param errorMessages
     */
    public void validateDateRange(final Date startTime, final Date endTime, final int dayRangeLimit,
            final List<String> errorMessages) {
        // Each null check returns early, so at most one message is added per call.
        if (null == startTime) {
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.date.invalid"), startTime));
            return;
        }

        if (null == endTime) {
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.date.invalid"), endTime));
            return;
        }

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(startTime);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(endTime);

        // Only a start after the end is reported; equal times pass.
        boolean startTimeGreatThanEndTime = calendarStart.after(calendarEnd);
        if (startTimeGreatThanEndTime) {
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.date.range.invalid"), new Object[0]));
            return;
        }

        // The limit is applied by moving the start forward: a start at 10:00 on day 1 with limit 7
        // gives 10:00 on day 8. An end at that exact time passes, but 10:01 exceeds the limit.
        // With a limit of 0 the end must equal the start.
        calendarStart.add(Calendar.DAY_OF_MONTH, dayRangeLimit);
        boolean exceedLimit = calendarStart.before(calendarEnd);
        if (exceedLimit) {
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.date.range.exceed"), dayRangeLimit));
            return;
        }
    }

    /**
     * @param path
     * @param errorMessages
     */
    public void validateFolderPathSyntax(final String path, final List<String> errorMessages) {
        if (StringUtils.isNotBlank(path) && !FOLDER_PATTERN.matcher(path).matches()) {
            Object[] values = { path };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.path.invalid"), values));
        }
    }

    /**
     * A folder owned by user and group "nobody" counts as usable without a canWrite test;
     * otherwise canWrite decides. Any exception from the owner lookup or path resolution is
     * logged, and true is returned, so the check passes.
     */
    public boolean validateFolderPathPermissionForLinux(final File folder, final List<String> errorMessages) {
        try {
            boolean isNobody = FileUtil.getFileOwner(folder.getCanonicalPath()).equals("nobody")
                    && FileUtil.getFileGroup(folder.getCanonicalPath()).equals("nobody");
            if (isNobody ? true : folder.canWrite()) {
                return true;
            }
            addError(new Object[] { folder.getCanonicalPath() }, errorMessages, "epgmgmt.path.existentDirNoPermission");
            return false;
        } catch (Exception e) {
            logger.warn("validateFolderPathPermissionForLinux", e);
        }
        return true;
    }

    public boolean validateFolderPathPermissionForLinux(final String path, final List<String> errorMessages) {
        return validateFolderPathPermissionForLinux(new File(path), errorMessages);
    }

    /**
     * mkdirs also creates missing parents, and on failure some parents may already exist. It
     * returns false for a directory that already exists, so this is meant for paths not yet
     * present.
     */
    public boolean createFolderPath(final String path, final List<String> errorMessages) {
        // try to create it
        boolean isCreated = false;
        try {
            File folder = new File(path);
            isCreated = folder.mkdirs();
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            isCreated = false;
        }
        if (!isCreated) {
            // can't be created
            addError(new Object[] { path }, errorMessages, "epgmgmt.path.dirNonCreateable");
        }
        return isCreated;
    }

    /**
     * @param path
     * @param errorMessages
     */
    public void validateFolderPathExistsOrCreateable(final String path, final List<String> errorMessages) {
        // isEmpty, not isBlank, is used here, so a whitespace-only path goes on to the File
        // checks.
        if (StringUtils.isEmpty(path)) {
            addError(new Object[] { path }, errorMessages, "epgmgmt.filename.requiredField");
            return;
        }

        File folder = new File(path);
        // This check must come before exists(), which is also true for a regular file.
        if (folder.isFile()) {
            // File with same name found
            addError(new Object[] { path }, errorMessages, "epgmgmt.path.existenNonDir");
            return;
        }

        if (folder.exists()) {
            // Directory exists
            boolean isLinuxOS = !System.getProperty("os.name").toLowerCase().contains("windows");
            if (isLinuxOS) {
                this.validateFolderPathPermissionForLinux(path, errorMessages);
            }
        } else {
            // Validation has a side effect here: a missing folder is created.
            createFolderPath(path, errorMessages);
        }
    }

    private void addError(final Object[] tips, final List<String> errorMessages, final String key) {
        errorMessages.add(MessageFormat.format(ErrorMessages.getString(key), tips));
    }

    /**
     * @param fileCheck
     * @param errorMessages
     */
    public void validateFileCheck(final String fileCheck, final List<String> errorMessages) {

        // The expression is compiled only to test its syntax; "*.xml" fails because the leading
        // '*' has nothing to repeat, and "[a-z" fails as an unclosed class. Null or empty is
        // skipped.
        try {
            if (fileCheck != null && !fileCheck.isEmpty()) {
                Pattern.compile(fileCheck);
            }
        } catch (PatternSyntaxException ex) {
            Object[] values = { fileCheck };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.fileCheck.invalid"), values));
            logger.debug(ex.getMessage(), ex);
        }
    }

    @Override
    public void validateIPAddress(final String ipaddress, final List<String> errorMessages) {
        validateEPGIPAddress(ipaddress, errorMessages, "epgmgmt.ipaddress.invalid");
    }

    public void validateEPGIPAddress(final String ipaddress, final List<String> errorMessages, final String errorKey) {
        if (ipaddress != null && !ipaddress.isEmpty()) {

            // The address pattern is compiled again on each call, unlike hostPattern.
            Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
            Matcher matchIP = pattern.matcher(ipaddress);

            Matcher matchHost = hostPattern.matcher(ipaddress);

            if (!matchIP.matches() && !matchHost.matches()) {
                Object[] values = { ipaddress };
                errorMessages.add(MessageFormat.format(ErrorMessages.getString(errorKey), values));
            }
        } // if ipaddress null or empty,ipaddress is optional field ,it's ok to pass
    }

    @Override
    public void validateIntegerValue(final String integerValue, final List<String> errorMessages) {
        // The same digit-only rule as validateNumberValue with a different message key; there is
        // no range check, so "99999999999" passes although it exceeds int.
        if (StringUtils.isNotBlank(integerValue) && !DIGITAL_PATTERN.matcher(integerValue).matches()) {
            Object[] values = { integerValue };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.integer.invalid"), values));
        }
    }

    @Override
    public void validateProvidernameRequiredField(final String stringValue, final List<String> errorMessages) {
        if (StringUtils.isBlank(stringValue)) {
            Object[] values = { stringValue };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.publishername.requiredField"),
                    values));
        }
    }

    @Override
    public void validateFrequencynameRequiredField(final Long longValue, final List<String> errorMessages) {
        // Null, zero and negative ids are all reported as missing.
        if (longValue == null || longValue <= 0) {
            Object[] values = { longValue };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.frequencyname.requiredField"),
                    values));
        }
    }

    @Override
    public void validateRetrievaltypeRequiredField(final String stringValue, final List<String> errorMessages) {
        if (StringUtils.isBlank(stringValue)) {
            Object[] values = { stringValue };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.retrievaltype.requiredField"),
                    values));
        }
    }

    @Override
    public void validateFoldernameRequiredField(final String stringValue, final List<String> errorMessages) {
        if (StringUtils.isBlank(stringValue)) {
            Object[] values = { stringValue };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.foldername.requiredField"), values));
        }
    }

    @Override
    public void validateEpgformatRequiredField(final String stringValue, final List<String> errorMessages) {
        if (StringUtils.isBlank(stringValue)) {
            Object[] values = { stringValue };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.epgformat.requiredField"), values));
        }
    }

    public void validateEpgFormatActive(final EpgFormat epgFormat, final boolean isActive,
            final List<String> errorMessages) {
        // The format name is read before the isActive test, so a null epgFormat throws
        // NullPointerException even when isActive is false.
        Object[] values = { epgFormat.getFormatName() };
        // If isActive is false, nothing is checked. A deleted format is reported before an
        // inactive one, and only one of the two messages is added.
        if (!isActive) {
            return;
        } else if (epgFormat.isDeleted()) {
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.epgformat.deleted"), values));
            return;
        } else if (!epgFormat.isActive()) {
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.epgformat.notActive"), values));
        }
    }

    @Override
    public void validateFilenameRequiredField(final String stringValue, final List<String> errorMessages) {
        if (StringUtils.isBlank(stringValue)) {
            Object[] values = { stringValue };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.filename.requiredField"), values));
        }
    }

    @Override
    public void validateFolderWhiteSpace(final String stringValue, final List<String> errorMessages) {
        // StringUtils.isWhitespace is true for "" as well as for spaces, so an empty string is
        // also reported; only null is skipped.
        if (stringValue != null && StringUtils.isWhitespace(stringValue)) {
            Object[] values = { stringValue };
            errorMessages.add(MessageFormat.format(ErrorMessages
                    .getString("epgmgmt.epgformat.whitespacenameFolder"), values));
        }
    }

    @Override
    public void validateFileWhiteSpace(final String stringValue, final List<String> errorMessages) {
        if (stringValue != null && StringUtils.isWhitespace(stringValue)) {
            Object[] values = { stringValue };
            errorMessages.add(MessageFormat.format(ErrorMessages
                    .getString("epgmgmt.epgformat.whitespacenameFile"), values));
        }
    }

    @Override
    public void validateFileCheckWhiteSpace(final String stringValue, final List<String> errorMessages) {
        if (stringValue != null && StringUtils.isWhitespace(stringValue)) {
            Object[] values = { stringValue };
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.epgformat.whitespacenameDoneFile"),
                    values));
        }
    }

    @Override
    public void validateAlertSyntax(final boolean isAlert, final String emailAddress, final List<String> errorMessages) {

        // if alert is on but the email address is blank, report an error
        if (isAlert && StringUtils.isBlank(emailAddress)) {
            // Uses the same key as the syntax checks, formatted with the blank or null address.
            errorMessages.add(MessageFormat.format(ErrorMessages.getString("epgmgmt.email.invalid"), emailAddress));
        }
    }

}

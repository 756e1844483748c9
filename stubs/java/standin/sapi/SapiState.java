/*
 * Stand-in for the maker's SAPI server (not available here): the server's state, kept in memory.
 * Users with their sessions, profile e-mails, terms acceptance and subscription; folders (a tree
 * under each user's root) with their share links; media items with their content and trash flag;
 * the system information. Every answer of SapiServer is read from or written to this state.
 */
package standin.sapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class SapiState {

    static final String STATUS_ACTIVE = "active";
    static final String STATUS_DISABLED = "disabled";
    static final String STATUS_DELETED = "deleted";
    static final String STATUS_PAYMENT_REQUIRED = "paymentrequired";

    /** The plan a new user gets at sign-up. */
    static final String FREE_PLAN = "free";

    static final String EMAIL_NOT_YET_VALIDATED = "NOT_YET_VALIDATED";
    static final String EMAIL_VALIDATING = "VALIDATING";
    static final String EMAIL_VALIDATED = "VALIDATED";

    static final class User {
        long id;
        String username;
        String password;
        String status = STATUS_ACTIVE;
        boolean termsAccepted;
        String subscription;
        long rootFolderId;
        final List<Email> emails = new ArrayList<>();
        JsonArray contacts = new JsonArray();
        final Map<String, Service> services = new LinkedHashMap<>();
    }

    static final class Service {
        String name;
        String displayName;
        boolean available;
        boolean authorized;
        final List<String> importSources = new ArrayList<>();
        final List<String[]> albums = new ArrayList<>();
    }

    static final class LabelMember {
        String userId;
        String firstName;
        String lastName;
    }

    static final class Email {
        String address;
        String status;
    }

    static final class Folder {
        long id;
        long ownerId;
        long parentId;
        String name;
        long date;
        boolean root;
        boolean deleted;
        String linkId;
        final Set<Long> items = new LinkedHashSet<>();
    }

    static final class Media {
        long id;
        long ownerId;
        String name;
        String mediaType;
        byte[] content;
        long modificationDate;
        boolean trashed;
    }

    static final class Backup {
        long id;
        long ownerId;
        String type;
        String name;
        byte[] content;
        long date;
    }

    // System information
    String sapiVersion = "25.1.0.3-1";
    List<String> features = new ArrayList<>(Arrays.asList("FOLDERS_SHARE"));
    long trashExpireMinutes = 30L * 24 * 60;
    long uploadMaxSizeMb = 1024;

    // Folder limits: past them creation answers FOL-1015 (depth) and FOL-1035 (number)
    int maxFolderDepth = 10;
    int maxFolderCount = 1000;

    private long nextId = 1;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<Long, Folder> folders = new LinkedHashMap<>();
    private final Map<Long, Media> media = new LinkedHashMap<>();
    private final Map<Long, Backup> backups = new LinkedHashMap<>();
    private final Map<String, List<Long>> itemLinks = new HashMap<>();
    private final Map<String, List<LabelMember>> labelMembers = new HashMap<>();

    private synchronized long newId() {
        return nextId++;
    }

    // ---- users and sessions

    synchronized User signUp(String username, String password, String email) {
        if (isBlank(username) || isBlank(password)) {
            throw new SapiError(400, "USR-1002", "Username and password are required");
        }
        if (findUser(username) != null) {
            throw new SapiError(400, "USR-1001", "The username is already taken");
        }
        User user = new User();
        user.id = newId();
        user.username = username;
        user.password = password;
        user.subscription = FREE_PLAN;
        Folder root = new Folder();
        root.id = newId();
        root.ownerId = user.id;
        root.name = "root";
        root.root = true;
        root.date = System.currentTimeMillis();
        folders.put(root.id, root);
        user.rootFolderId = root.id;
        if (!isBlank(email)) {
            user.emails.add(newEmail(email));
        }
        users.put(user.id, user);
        return user;
    }

    synchronized User findUser(String username) {
        for (User user : users.values()) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        return null;
    }

    synchronized User requireUser(String username) {
        User user = findUser(username);
        if (user == null) {
            throw new IllegalArgumentException("No user " + username);
        }
        return user;
    }

    synchronized String login(String username, String password) {
        User user = findUser(username);
        if (user == null || !user.password.equals(password) || STATUS_DELETED.equals(user.status)) {
            throw new SapiError(401, "SEC-1001", "Invalid credentials");
        }
        return openSession(user);
    }

    synchronized String loginWithAccessToken(String accessToken) {
        Long userId = accessTokens.get(accessToken);
        User user = userId == null ? null : users.get(userId);
        if (user == null || STATUS_DELETED.equals(user.status)) {
            throw new SapiError(401, "SEC-1001", "Invalid credentials");
        }
        return openSession(user);
    }

    private String openSession(User user) {
        checkAllowed(user, false);
        String session = UUID.randomUUID().toString();
        sessions.put(session, user.id);
        return session;
    }

    synchronized void addAccessToken(String username, String accessToken) {
        accessTokens.put(accessToken, requireUser(username).id);
    }

    /**
     * The user of a session, or of a username/password pair; null when neither matches.
     */
    synchronized User authenticate(String session, String username, String password) {
        if (session != null) {
            Long userId = sessions.get(session);
            if (userId != null) {
                return users.get(userId);
            }
        }
        if (username != null) {
            User user = findUser(username);
            if (user != null && user.password.equals(password)) {
                return user;
            }
        }
        return null;
    }

    /**
     * A disabled user gets 403, a deleted one PAPI-0001 with data CBK-0001, one without a paid
     * plan 402 (except where the subscription itself is asked for).
     */
    synchronized void checkAllowed(User user, boolean subscriptionRequest) {
        if (STATUS_DISABLED.equals(user.status)) {
            throw new SapiError(403, "SEC-1003", "The user is disabled");
        }
        if (STATUS_DELETED.equals(user.status)) {
            throw new SapiError(404, "PAPI-0001", "The user does not exist", "CBK-0001");
        }
        if (STATUS_PAYMENT_REQUIRED.equals(user.status) && !subscriptionRequest) {
            throw new SapiError(402, "SUB-1001", "Payment required");
        }
    }

    synchronized void setStatus(String username, String status) {
        requireUser(username).status = status;
    }

    /** A new password ends the sessions the user has open. */
    synchronized void setPassword(String username, String password) {
        User user = requireUser(username);
        user.password = password;
        sessions.values().removeIf(id -> id == user.id);
    }

    synchronized void setSubscription(String username, String plan) {
        requireUser(username).subscription = plan;
    }

    // ---- terms

    synchronized boolean isTermsAccepted(User user) {
        return user.termsAccepted;
    }

    synchronized void acceptTerms(User user) {
        user.termsAccepted = true;
    }

    // ---- profile e-mails

    synchronized List<Email> emails(User user) {
        return new ArrayList<>(user.emails);
    }

    synchronized Email saveEmail(User user, String address) {
        if (isBlank(address) || address.indexOf('@') <= 0 || address.endsWith("@")) {
            throw new SapiError(400, "PRO-1001", "Invalid e-mail address");
        }
        Email email = findEmail(user, address);
        if (email == null) {
            // A new address takes the place of the first one not validated yet
            user.emails.stream().filter(e -> !EMAIL_VALIDATED.equals(e.status)).findFirst()
                    .ifPresent(user.emails::remove);
            email = newEmail(address.trim());
            user.emails.add(email);
        }
        return email;
    }

    synchronized Email sendValidation(User user, String address) {
        Email email = findEmail(user, address);
        if (email == null) {
            throw new SapiError(404, "PRO-1002", "Unknown e-mail address");
        }
        if (EMAIL_VALIDATED.equals(email.status)) {
            throw new SapiError(400, "PRO-1003", "The e-mail address is already validated");
        }
        email.status = EMAIL_VALIDATING;
        return email;
    }

    synchronized void setEmailStatus(String username, String address, String status) {
        Email email = findEmail(requireUser(username), address);
        if (email == null) {
            throw new IllegalArgumentException("No e-mail " + address);
        }
        email.status = status;
    }

    private static Email findEmail(User user, String address) {
        for (Email email : user.emails) {
            if (email.address.equalsIgnoreCase(address == null ? "" : address.trim())) {
                return email;
            }
        }
        return null;
    }

    private static Email newEmail(String address) {
        Email email = new Email();
        email.address = address;
        email.status = EMAIL_NOT_YET_VALIDATED;
        return email;
    }

    // ---- folders

    synchronized Folder root(User user) {
        return folders.get(user.rootFolderId);
    }

    synchronized Folder folder(User user, long id) {
        Folder folder = folders.get(id);
        if (folder == null || folder.deleted || folder.ownerId != user.id) {
            throw new SapiError(404, "FOL-1001", "Folder not found", String.valueOf(id));
        }
        return folder;
    }

    synchronized List<Folder> folders(User user, Collection<Long> ids) {
        List<Folder> result = new ArrayList<>();
        for (Long id : ids) {
            result.add(folder(user, id));
        }
        return result;
    }

    synchronized List<Folder> children(User user, long parentId) {
        folder(user, parentId);
        List<Folder> result = new ArrayList<>();
        for (Folder folder : folders.values()) {
            if (!folder.deleted && !folder.root && folder.parentId == parentId) {
                result.add(folder);
            }
        }
        return result;
    }

    synchronized Folder createFolder(User user, String name, long parentId) {
        Folder parent = folder(user, parentId);
        String folderName = checkName(name);
        if (depth(parent) + 1 > maxFolderDepth) {
            throw new SapiError(400, "FOL-1015", "Maximum folder depth reached");
        }
        int count = 0;
        for (Folder folder : folders.values()) {
            if (folder.ownerId == user.id && !folder.root && !folder.deleted) {
                count++;
            }
        }
        if (count >= maxFolderCount) {
            throw new SapiError(400, "FOL-1035", "Maximum number of folders reached");
        }
        Folder folder = new Folder();
        folder.id = newId();
        folder.ownerId = user.id;
        folder.parentId = parent.id;
        folder.name = folderName;
        folder.date = System.currentTimeMillis();
        folders.put(folder.id, folder);
        return folder;
    }

    synchronized Folder renameFolder(User user, long id, String name) {
        Folder folder = folder(user, id);
        checkNotRoot(folder);
        folder.name = checkName(name);
        folder.date = System.currentTimeMillis();
        return folder;
    }

    /**
     * All ids are checked before any folder goes, so a bad id deletes nothing. Subfolders go with
     * their parent; the items stay in the user's media.
     */
    synchronized List<Long> deleteFolders(User user, List<Long> ids) {
        for (Long id : ids) {
            checkNotRoot(folder(user, id));
        }
        for (Long id : ids) {
            markDeleted(folders.get(id));
        }
        return new ArrayList<>(ids);
    }

    private void markDeleted(Folder folder) {
        folder.deleted = true;
        folder.linkId = null;
        for (Folder child : folders.values()) {
            if (!child.root && !child.deleted && child.parentId == folder.id) {
                markDeleted(child);
            }
        }
    }

    private int depth(Folder folder) {
        int depth = 0;
        Folder current = folder;
        while (!current.root) {
            depth++;
            current = folders.get(current.parentId);
        }
        return depth;
    }

    private static String checkName(String name) {
        if (isBlank(name)) {
            throw new SapiError(400, "FOL-1002", "The folder name is empty");
        }
        return name.trim();
    }

    private static void checkNotRoot(Folder folder) {
        if (folder.root) {
            throw new SapiError(400, "FOL-1003", "The root folder cannot be changed",
                    String.valueOf(folder.id));
        }
    }

    synchronized void addItems(User user, long folderId, List<Long> itemIds) {
        Folder folder = folder(user, folderId);
        for (Long itemId : itemIds) {
            item(user, itemId);
        }
        // An item is in one folder: adding it takes it out of the one that held it
        for (Folder other : folders.values()) {
            other.items.removeAll(itemIds);
        }
        folder.items.addAll(itemIds);
    }

    synchronized void removeItems(User user, long folderId, List<Long> itemIds) {
        folder(user, folderId).items.removeAll(itemIds);
    }

    synchronized String shareLink(User user, long folderId) {
        Folder folder = folder(user, folderId);
        if (folder.linkId == null) {
            folder.linkId = UUID.randomUUID().toString().replace("-", "");
        }
        return folder.linkId;
    }

    synchronized void deleteLinks(User user, List<Long> folderIds) {
        List<Folder> linked = folders(user, folderIds);
        for (Folder folder : linked) {
            folder.linkId = null;
        }
    }

    synchronized List<Folder> linkedFolders(User user) {
        List<Folder> result = new ArrayList<>();
        for (Folder folder : folders.values()) {
            if (folder.ownerId == user.id && !folder.deleted && folder.linkId != null) {
                result.add(folder);
            }
        }
        return result;
    }

    // ---- media

    synchronized Media addMedia(String username, String name, String mediaType, byte[] content,
                                long modificationDate) {
        Media item = new Media();
        item.id = newId();
        item.ownerId = requireUser(username).id;
        item.name = name;
        item.mediaType = mediaType;
        item.content = content == null ? new byte[0] : content.clone();
        item.modificationDate = modificationDate;
        media.put(item.id, item);
        return item;
    }

    synchronized Media item(User user, long id) {
        Media item = media.get(id);
        if (item == null || item.trashed || item.ownerId != user.id) {
            throw new SapiError(404, "MED-1001", "Item not found", String.valueOf(id));
        }
        return item;
    }

    /**
     * The items of a folder in the order they were added, trashed ones left out.
     */
    synchronized List<Media> folderItems(User user, long folderId, long limit, long offset) {
        return page(folder(user, folderId).items, limit, offset);
    }

    /**
     * All the user's items, in a folder or not, in the order they were added, trashed ones left
     * out.
     */
    synchronized List<Media> userItems(User user, long limit, long offset) {
        List<Long> ids = new ArrayList<>();
        for (Media item : media.values()) {
            if (item.ownerId == user.id) {
                ids.add(item.id);
            }
        }
        return page(ids, limit, offset);
    }

    private List<Media> page(Collection<Long> ids, long limit, long offset) {
        if (limit <= 0 || offset < 0) {
            throw new SapiError(400, "COM-1001", "Invalid limit or offset");
        }
        List<Media> result = new ArrayList<>();
        long index = 0;
        for (Long id : ids) {
            Media item = media.get(id);
            if (item == null || item.trashed) {
                continue;
            }
            if (index >= offset && result.size() < limit) {
                result.add(item);
            }
            index++;
        }
        return result;
    }

    synchronized List<Long> trashItems(User user, List<Long> ids) {
        for (Long id : ids) {
            item(user, id);
        }
        for (Long id : ids) {
            media.get(id).trashed = true;
        }
        return new ArrayList<>(ids);
    }

    /**
     * A share link for the items.
     *
     * @return the link id
     */
    synchronized String linkItems(User user, List<Long> ids) {
        if (ids.isEmpty()) {
            throw new SapiError(400, "COM-1001", "Missing parameter ids");
        }
        for (Long id : ids) {
            item(user, id);
        }
        String linkId = UUID.randomUUID().toString().replace("-", "");
        itemLinks.put(linkId, new ArrayList<>(ids));
        return linkId;
    }

    synchronized boolean isTrashed(long id) {
        Media item = media.get(id);
        return item != null && item.trashed;
    }

    // ---- external services

    synchronized void addService(String username, String name, String displayName, boolean available,
                                 boolean authorized) {
        Service service = new Service();
        service.name = name;
        service.displayName = displayName;
        service.available = available;
        service.authorized = authorized;
        requireUser(username).services.put(name, service);
    }

    synchronized void addServiceAlbum(String username, String serviceName, String albumId,
                                      String albumName, String privacy) {
        Service service = requireUser(username).services.get(serviceName);
        if (service == null) {
            throw new IllegalArgumentException("No service " + serviceName);
        }
        service.albums.add(new String[]{albumId, albumName, privacy});
    }

    synchronized List<Service> services(User user) {
        return new ArrayList<>(user.services.values());
    }

    synchronized Service service(User user, String name) {
        Service service = user.services.get(name);
        if (service == null) {
            throw new SapiError(404, "SRV-1001", "Unknown service", name);
        }
        return service;
    }

    /** Import on authorizes the service and imports its photos; off (disconnect) undoes both. */
    synchronized Service setImport(User user, String name, boolean on) {
        Service service = service(user, name);
        service.authorized = on;
        service.importSources.clear();
        if (on) {
            service.importSources.add("photos");
        }
        return service;
    }

    // ---- shared labels

    synchronized void addLabelMember(String labelId, String userId, String firstName, String lastName) {
        LabelMember member = new LabelMember();
        member.userId = userId;
        member.firstName = firstName;
        member.lastName = lastName;
        labelMembers.computeIfAbsent(labelId, id -> new ArrayList<>()).add(member);
    }

    synchronized List<LabelMember> labelMembers(String labelId) {
        List<LabelMember> members = labelMembers.get(labelId);
        if (members == null) {
            throw new SapiError(404, "LAB-1001", "Unknown label", labelId);
        }
        return new ArrayList<>(members);
    }

    // ---- address book

    synchronized JsonArray contacts(User user) {
        return user.contacts.deepCopy();
    }

    /**
     * Replaces the user's address book: an array of {"name","phones":[...],"emails":[...]}.
     */
    synchronized JsonArray saveContacts(User user, JsonElement contacts) {
        if (contacts == null || !contacts.isJsonArray()) {
            throw new SapiError(400, "COM-1001", "Missing or invalid parameter contacts");
        }
        for (JsonElement contact : contacts.getAsJsonArray()) {
            if (!contact.isJsonObject() || !contact.getAsJsonObject().has("name")) {
                throw new SapiError(400, "COM-1001", "Invalid contact " + contact);
            }
        }
        user.contacts = contacts.getAsJsonArray().deepCopy();
        return contacts(user);
    }

    // ---- WhatsApp backup files

    synchronized List<Backup> backups(User user) {
        List<Backup> result = new ArrayList<>();
        for (Backup backup : backups.values()) {
            if (backup.ownerId == user.id) {
                result.add(backup);
            }
        }
        return result;
    }

    synchronized Backup addBackup(User user, String type, String name, byte[] content) {
        if (isBlank(type) || isBlank(name)) {
            throw new SapiError(400, "COM-1001", "Missing parameter type or name");
        }
        Backup backup = new Backup();
        backup.id = newId();
        backup.ownerId = user.id;
        backup.type = type;
        backup.name = name;
        backup.content = content;
        backup.date = System.currentTimeMillis();
        backups.put(backup.id, backup);
        return backup;
    }

    synchronized Backup backup(User user, long id) {
        Backup backup = backups.get(id);
        if (backup == null || backup.ownerId != user.id) {
            throw new SapiError(404, "BCK-1001", "Backup file not found", String.valueOf(id));
        }
        return backup;
    }

    synchronized void deleteBackup(User user, long id) {
        backups.remove(backup(user, id).id);
    }

    synchronized void setFeatures(String... features) {
        this.features = new ArrayList<>(Arrays.asList(features));
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}

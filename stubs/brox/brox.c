/*
 * Stand-in for the native disk engine "brox" that JEngine loads; the real engine cannot be had.
 * It works on disk image files: BROX_DISKS names them, separated by ':', and disk i is the i-th.
 * Init reads each image's MBR and chain of EBRs into the engine's copy; the getters answer from
 * that copy, and SendCommand carries out the XML commands that EngineCommandGenerator writes.
 */
#define _FILE_OFFSET_BITS 64
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SECTOR 512
#define TABLE_AT 446
#define HEADS 255
#define SECTORS 63

typedef struct { long long sector; unsigned char e[64]; } Table;
typedef struct { char *path; FILE *f; long long size; int ntables; Table *tables; } Disk;

static Disk *disks;
static int ndisks;

static unsigned le32(const unsigned char *p)
{
    return p[0] | p[1] << 8 | p[2] << 16 | (unsigned)p[3] << 24;
}

static void put32(unsigned char *p, unsigned v)
{
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static int read_table(Disk *d, long long sector, unsigned char *e)
{
    if ((sector + 1) * SECTOR > d->size || fseeko(d->f, sector * SECTOR + TABLE_AT, SEEK_SET))
        return -1;
    return fread(e, 1, 64, d->f) == 64 ? 0 : -1;
}

/* The four entries and the 0x55 0xAA signature that follows them. */
static int write_table(Disk *d, int t)
{
    static const unsigned char sig[2] = { 0x55, 0xAA };
    if (fseeko(d->f, d->tables[t].sector * SECTOR + TABLE_AT, SEEK_SET)
        || fwrite(d->tables[t].e, 1, 64, d->f) != 64 || fwrite(sig, 1, 2, d->f) != 2)
        return -1;
    return fflush(d->f);
}

static int find_table(Disk *d, long long sector)
{
    for (int t = 0; t < d->ntables; t++)
        if (d->tables[t].sector == sector)
            return t;
    return -1;
}

static void add_table(Disk *d, long long sector, const unsigned char *e)
{
    d->tables = realloc(d->tables, (d->ntables + 1) * sizeof(Table));
    d->tables[d->ntables].sector = sector;
    memcpy(d->tables[d->ntables].e, e, 64);
    d->ntables++;
}

/* Table 0 is the MBR; the first extended entry starts the chain of EBRs, whose entry 1 links on. */
static int open_disk(Disk *d, const char *path)
{
    unsigned char e[64], t[64];
    memset(d, 0, sizeof *d);
    d->path = strdup(path);
    if (!(d->f = fopen(path, "r+b")) || fseeko(d->f, 0, SEEK_END) || (d->size = ftello(d->f)) < 0
        || read_table(d, 0, e))
        return -1;
    add_table(d, 0, e);
    for (int i = 0; i < 4; i++) {
        if (e[16 * i + 4] != 0x05 && e[16 * i + 4] != 0x0F)
            continue;
        long long ext = le32(e + 16 * i + 8), ebr = ext;
        while (find_table(d, ebr) < 0 && read_table(d, ebr, t) == 0) {
            add_table(d, ebr, t);
            if (t[16 + 4] == 0)
                break;
            ebr = ext + le32(t + 16 + 8);
        }
        break;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dalretec_JEngine_Init(JNIEnv *env, jobject self)
{
    const char *list = getenv("BROX_DISKS");
    int failed = 0;
    if (!list)
        return 1;
    char *copy = strdup(list);
    for (char *p = strtok(copy, ":"); p; p = strtok(NULL, ":")) {
        disks = realloc(disks, (ndisks + 1) * sizeof(Disk));
        if (open_disk(&disks[ndisks], p))
            failed = 1;
        else
            ndisks++;
    }
    free(copy);
    return ndisks > 0 && !failed ? 0 : 1;
}

static Disk *disk(int d)
{
    return d >= 0 && d < ndisks ? &disks[d] : NULL;
}

static unsigned char *entry(int d, int t, int n)
{
    static unsigned char none[16];
    if (!disk(d) || t < 0 || t >= disks[d].ntables || n < 0 || n > 3)
        return none;
    return disks[d].tables[t].e + 16 * n;
}

JNIEXPORT jint JNICALL Java_com_dalretec_JEngine_NumDisks(JNIEnv *env, jobject self)
{
    return ndisks;
}

JNIEXPORT jint JNICALL Java_com_dalretec_JEngine_NumTables(JNIEnv *env, jobject self, jint d)
{
    return disk(d) ? disks[d].ntables : 0;
}

JNIEXPORT jint JNICALL Java_com_dalretec_JEngine_getPTS(JNIEnv *env, jobject self, jint d, jint t)
{
    return disk(d) && t >= 0 && t < disks[d].ntables ? (jint)disks[d].tables[t].sector : 0;
}

JNIEXPORT jstring JNICALL Java_com_dalretec_JEngine_getDescription(JNIEnv *env, jobject self, jint d)
{
    const char *name = disk(d) ? disks[d].path : "";
    const char *slash = strrchr(name, '/');
    return (*env)->NewStringUTF(env, slash ? slash + 1 : name);
}

JNIEXPORT jint JNICALL Java_com_dalretec_JEngine_getDiskCylinders(JNIEnv *env, jobject self, jint d)
{
    return disk(d) ? (jint)(disks[d].size / SECTOR / (HEADS * SECTORS)) : 0;
}

JNIEXPORT jint JNICALL Java_com_dalretec_JEngine_getDiskHeads(JNIEnv *env, jobject self, jint d)
{
    return HEADS;
}

JNIEXPORT jint JNICALL Java_com_dalretec_JEngine_getDiskSectors(JNIEnv *env, jobject self, jint d)
{
    return SECTORS;
}

#define GETTER(type, name, value) \
    JNIEXPORT type JNICALL Java_com_dalretec_JEngine_##name(JNIEnv *env, jobject self, jint d, jint t, jint n) \
    { \
        const unsigned char *e = entry(d, t, n); \
        return (type)(value); \
    }

GETTER(jshort, getActiveFlag, e[0])
GETTER(jshort, getType, e[4])
GETTER(jint, getBeginHead, e[1])
GETTER(jint, getBeginSector, e[2] & 0x3F)
GETTER(jint, getBeginCylinder, (e[2] & 0xC0) << 2 | e[3])
GETTER(jint, getEndHead, e[5])
GETTER(jint, getEndSector, e[6] & 0x3F)
GETTER(jint, getEndCylinder, (e[6] & 0xC0) << 2 | e[7])
GETTER(jint, getStartSector, le32(e + 8))
GETTER(jint, getLength, le32(e + 12))

/* Appends the UTF-8 form of code point c. */
static char *utf8(char *o, long c)
{
    if (c < 0x80) { *o++ = c; }
    else if (c < 0x800) { *o++ = 0xC0 | c >> 6; *o++ = 0x80 | (c & 0x3F); }
    else if (c < 0x10000) { *o++ = 0xE0 | c >> 12; *o++ = 0x80 | (c >> 6 & 0x3F); *o++ = 0x80 | (c & 0x3F); }
    else { *o++ = 0xF0 | c >> 18; *o++ = 0x80 | (c >> 12 & 0x3F); *o++ = 0x80 | (c >> 6 & 0x3F); *o++ = 0x80 | (c & 0x3F); }
    return o;
}

/* Copies n bytes of XML text to out with its escapes undone. */
static void unescape(const char *s, size_t n, char *out)
{
    static const char *names[][2] = { { "&lt;", "<" }, { "&gt;", ">" }, { "&amp;", "&" }, { "&quot;", "\"" }, { "&apos;", "'" } };
    const char *end = s + n;
    while (s < end) {
        int done = 0;
        if (*s == '&' && s[1] == '#') {
            char *semi;
            long c = s[2] == 'x' ? strtol(s + 3, &semi, 16) : strtol(s + 2, &semi, 10);
            if (*semi == ';') { out = utf8(out, c); s = semi + 1; done = 1; }
        }
        for (int i = 0; !done && *s == '&' && i < 5; i++)
            if (!strncmp(s, names[i][0], strlen(names[i][0]))) {
                *out++ = names[i][1][0]; s += strlen(names[i][0]); done = 1;
            }
        if (!done)
            *out++ = *s++;
    }
    *out = 0;
}

/* The text of the parameter named name, unescaped into out (as large as the command); -1 if absent. */
static int param(const char *xml, const char *name, char *out)
{
    char key[80];
    snprintf(key, sizeof key, "parameterName=\"%s\"", name);
    const char *p = strstr(xml, key), *end;
    if (!p || !(p = strchr(p, '>')))
        return -1;
    if (p[-1] == '/') { *out = 0; return 0; }
    if (!(end = strstr(++p, "</parameter>")))
        return -1;
    unescape(p, end - p, out);
    return 0;
}

/* A whole decimal number from min to max, ended by stop. */
static int number(const char *s, char stop, long long min, long long max, long long *v)
{
    char *end;
    *v = strtoll(s, &end, 10);
    return end == s || *end != stop || *v < min || *v > max ? -1 : 0;
}

/* The number held by the element tag of a PartitionEntry. */
static int field(const char *pe, const char *tag, long long max, long long *v)
{
    char open[40];
    snprintf(open, sizeof open, "<%s ", tag);
    const char *p = strstr(pe, open);
    return p && (p = strchr(p, '>')) ? number(p + 1, '<', 0, max, v) : -1;
}

static char answer[300];

static const char *fail(const char *what, const char *name)
{
    snprintf(answer, sizeof answer, "ERROR: %s %s", what, name);
    return answer;
}

static const char *set_partition_entry(const char *xml, char *buf)
{
    static const char *names[10] = { "ActiveFlag", "PartitionType", "BeginHead", "BeginSector", "BeginCylinder",
                                     "EndHead", "EndSector", "EndCylinder", "StartSector", "Length" };
    static const long long max[10] = { 255, 255, 255, 63, 1023, 255, 63, 1023, 0xFFFFFFFFLL, 0xFFFFFFFFLL };
    static const char *where[3] = { "DISK", "TABLE", "ENTRY" };
    long long at[3], v[10];
    unsigned char *e;
    for (int i = 0; i < 3; i++) {
        if (param(xml, where[i], buf))
            return fail("missing parameter", where[i]);
        if (number(buf, 0, 0, i == 0 ? ndisks - 1 : i == 1 ? 1 << 30 : 3, &at[i])
            || (i == 1 && at[1] >= disks[at[0]].ntables))
            return fail("bad value for", where[i]);
    }
    if (param(xml, "PartitionEntry", buf))
        return fail("missing parameter", "PartitionEntry");
    for (int i = 0; i < 10; i++)
        if (field(buf, names[i], max[i], &v[i]))
            return fail("bad value for", names[i]);
    e = disks[at[0]].tables[at[1]].e + 16 * at[2];
    e[0] = v[0]; e[4] = v[1];
    e[1] = v[2]; e[2] = (v[3] & 0x3F) | (v[4] >> 2 & 0xC0); e[3] = v[4];
    e[5] = v[5]; e[6] = (v[6] & 0x3F) | (v[7] >> 2 & 0xC0); e[7] = v[7];
    put32(e + 8, v[8]); put32(e + 12, v[9]);
    return "OK";
}

static const char *commit(const char *xml, char *buf)
{
    long long d;
    if (param(xml, "DISK", buf))
        return fail("missing parameter", "DISK");
    if (number(buf, 0, 0, ndisks - 1, &d))
        return fail("bad value for", "DISK");
    for (int t = 0; t < disks[d].ntables; t++)
        if (write_table(&disks[d], t))
            return fail("cannot write", disks[d].path);
    return "OK";
}

/* Backup format, one line a table: disk, table sector, the 64 entry bytes in hex. */
static const char *backup(const char *xml, char *file)
{
    FILE *f;
    if (param(xml, "filename", file))
        return fail("missing parameter", "filename");
    if (!(f = fopen(file, "w")))
        return fail("cannot write", file);
    for (int d = 0; d < ndisks; d++)
        for (int t = 0; t < disks[d].ntables; t++) {
            fprintf(f, "%d %lld ", d, disks[d].tables[t].sector);
            for (int i = 0; i < 64; i++)
                fprintf(f, "%02X", disks[d].tables[t].e[i]);
            fputc('\n', f);
        }
    return fclose(f) ? fail("cannot write", file) : "OK";
}

static int restore_line(const char *line, int *d, long long *sector, unsigned char *e)
{
    char hex[130];
    unsigned byte;
    if (sscanf(line, "%d %lld %129s", d, sector, hex) != 3 || strlen(hex) != 128)
        return -1;
    for (int i = 0; i < 64; i++) {
        if (sscanf(hex + 2 * i, "%2x", &byte) != 1)
            return -1;
        e[i] = byte;
    }
    return 0;
}

/* The whole file is read once before anything changes, so a bad file changes nothing. */
static const char *restore(const char *xml, char *file)
{
    char line[300];
    unsigned char e[64];
    long long sector;
    int d, t, bad = 0;
    FILE *f;
    if (param(xml, "filename", file))
        return fail("missing parameter", "filename");
    if (!(f = fopen(file, "r")))
        return fail("cannot read", file);
    while (!bad && fgets(line, sizeof line, f))
        bad = restore_line(line, &d, &sector, e);
    if (bad || ferror(f)) {
        fclose(f);
        return fail("cannot read", file);
    }
    rewind(f);
    while (fgets(line, sizeof line, f)) {
        restore_line(line, &d, &sector, e);
        if (!disk(d) || (t = find_table(&disks[d], sector)) < 0)
            continue;
        memcpy(disks[d].tables[t].e, e, 64);
        if (write_table(&disks[d], t))
            bad = 1;
    }
    fclose(f);
    return bad ? fail("cannot write", "image") : "OK";
}

static const char *run(const char *xml, char *buf)
{
    char id[40] = "";
    const char *p = strstr(xml, "commandID=\"");
    if (p)
        sscanf(p + 11, "%39[^\"]", id);
    if (!strcmp(id, "SET_PARTITION_ENTRY"))
        return set_partition_entry(xml, buf);
    if (!strcmp(id, "COMMIT"))
        return commit(xml, buf);
    if (!strcmp(id, "BACKUP"))
        return backup(xml, buf);
    if (!strcmp(id, "RESTORE"))
        return restore(xml, buf);
    return fail("unknown command", id);
}

JNIEXPORT jstring JNICALL Java_com_dalretec_JEngine_SendCommand(JNIEnv *env, jobject self, jstring command)
{
    const char *xml = (*env)->GetStringUTFChars(env, command, NULL);
    char *buf = malloc(strlen(xml) * 2 + 1);
    jstring reply = (*env)->NewStringUTF(env, run(xml, buf));
    free(buf);
    (*env)->ReleaseStringUTFChars(env, command, xml);
    return reply;
}

/*
 * Stand-in for Ingenico Arcus 2's Arccom library (the bank's pinpad driver, a Windows DLL that
 * cannot be had here), as the till's domain/pinpad/ArcusPinpad calls it through JNA: CreateITPos,
 * ITPosSet, ITPosRun, ITPosGet and DeleteITPos. Each handle keeps the fields set on it and the
 * results of its run. The library keeps, for the life of the process, the purchases it approved
 * (by RRN, with what was voided or refunded of them) and the day's totals until a day close.
 * Operations: 1 purchase, 3 refund, 4 void, 63/64/65 close batch/shift/day. Response codes: 0
 * approved, 5 declined (a void or refund of an unknown RRN, a void of another sum, a refund over
 * what is left, a sum not above zero), 203 a currency other than 643, 401 an unknown operation.
 * The slip is ASCII text (a subset of the Cp1251 the till reads), lines separated by "\n".
 * Build (README): gcc -shared -fPIC -o '<dir>/lib..\Arcus2\DLL\Arccom.dll.so' stubs/native/arcus/arccom.c
 * That file name is how JNA on Linux maps the name the code passes (..\Arcus2\DLL\Arccom.dll);
 * it is looked up on -Djna.library.path=<dir>.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FIELDS 32
#define PURCHASES 1024

struct itpos {
    char *names[FIELDS];
    char *values[FIELDS];
    int count;
};

struct purchase {
    char rrn[13];
    long amount;
    long returned;
    int voided;
};

static struct purchase purchases[PURCHASES];
static int purchase_count;
static long last_rrn, last_receipt;
static long day_purchases, day_purchase_sum, day_returns, day_return_sum;

static const char *get(struct itpos *pos, const char *name) {
    for (int i = 0; i < pos->count; i++) {
        if (strcmp(pos->names[i], name) == 0) {
            return pos->values[i];
        }
    }
    return NULL;
}

static void put(struct itpos *pos, const char *name, const char *value) {
    for (int i = 0; i < pos->count; i++) {
        if (strcmp(pos->names[i], name) == 0) {
            free(pos->values[i]);
            pos->values[i] = strdup(value);
            return;
        }
    }
    if (pos->count < FIELDS) {
        pos->names[pos->count] = strdup(name);
        pos->values[pos->count++] = strdup(value);
    }
}

static struct purchase *find(const char *rrn) {
    for (int i = 0; rrn != NULL && i < purchase_count; i++) {
        if (strcmp(purchases[i].rrn, rrn) == 0) {
            return &purchases[i];
        }
    }
    return NULL;
}

void *CreateITPos(void) {
    return calloc(1, sizeof(struct itpos));
}

void DeleteITPos(void *handle) {
    struct itpos *pos = handle;
    for (int i = 0; i < pos->count; i++) {
        free(pos->names[i]);
        free(pos->values[i]);
    }
    free(pos);
}

int ITPosSet(void *handle, const char *name, const char *value, int maxLength) {
    char copy[4096];
    snprintf(copy, sizeof copy, "%.*s", maxLength < 0 ? 0 : maxLength, value);
    put(handle, name, copy);
    return 0;
}

int ITPosGet(void *handle, const char *name, char *value, int maxLength) {
    const char *found = get(handle, name);
    if (found == NULL) {
        return -1;
    }
    size_t length = strlen(found);
    memcpy(value, found, length < (size_t) maxLength ? length : (size_t) maxLength);
    return 0;
}

int ITPosRun(void *handle, int operation) {
    struct itpos *pos = handle;
    char text[4096], number[32];
    const char *amount_field = get(pos, "amount"), *currency = get(pos, "currency");
    long amount = amount_field != NULL ? atol(amount_field) : 0;
    put(pos, "terminal_id", "00000001");

    if (operation == 63 || operation == 64 || operation == 65) {
        snprintf(text, sizeof text, "ARCUS 2 TERMINAL 00000001\nDAY CLOSE\nPURCHASES %ld SUM %ld.%02ld\n"
                 "REFUNDS %ld SUM %ld.%02ld\nTOTALS MATCH", day_purchases, day_purchase_sum / 100,
                 day_purchase_sum % 100, day_returns, day_return_sum / 100, day_return_sum % 100);
        day_purchases = day_purchase_sum = day_returns = day_return_sum = 0;
        put(pos, "slip", text);
        put(pos, "response_code", "0");
        return 0;
    }

    struct purchase *paid = find(get(pos, "rrn"));
    const char *code = "0", *title = "";
    if (operation != 1 && operation != 3 && operation != 4) {
        code = "401";
    } else if (currency == NULL || strcmp(currency, "643") != 0) {
        code = "203";
    } else if (amount <= 0) {
        code = "5";
    } else if (operation == 1) {
        title = "PURCHASE";
    } else if (operation == 4) {
        title = "VOID";
        if (paid == NULL || paid->voided || paid->returned != 0 || paid->amount != amount) {
            code = "5";
        }
    } else {
        title = "REFUND";
        if (get(pos, "rrn") != NULL && (paid == NULL || paid->voided || paid->returned + amount > paid->amount)) {
            code = "5";
        }
    }
    put(pos, "response_code", code);
    if (strcmp(code, "0") != 0) {
        return 0;
    }

    char rrn[13];
    snprintf(rrn, sizeof rrn, "%012ld", ++last_rrn);
    put(pos, "rrn", rrn);
    snprintf(number, sizeof number, "%04ld", ++last_receipt);
    put(pos, "receipt_number", number);
    snprintf(number, sizeof number, "%06ld", (last_rrn * 7919) % 1000000);
    put(pos, "auth_code", number);
    snprintf(number, sizeof number, "T%011ld", last_rrn);
    put(pos, "transaction_id", number);
    if (operation == 1) {
        if (purchase_count < PURCHASES) {
            struct purchase *p = &purchases[purchase_count++];
            snprintf(p->rrn, sizeof p->rrn, "%s", rrn);
            p->amount = amount;
        }
        day_purchases++;
        day_purchase_sum += amount;
    } else {
        if (paid != NULL && operation == 4) {
            paid->voided = 1;
        } else if (paid != NULL) {
            paid->returned += amount;
        }
        day_returns++;
        day_return_sum += amount;
    }
    snprintf(text, sizeof text, "ARCUS 2 TERMINAL 00000001\n%s\nAMOUNT %ld.%02ld RUB\nRRN %s\nAUTH %s\nAPPROVED",
             title, amount / 100, amount % 100, rrn, get(pos, "auth_code"));
    put(pos, "slip", text);
    return 0;
}

/*
 * boco.c - stand-in for the native move reconstructor (libboco) that ebs
 * loads through JNA (ebs.plugins.input.dgt.ExternalLibrary). No package
 * registry serves that library, so this is an independent implementation of
 * only the functions ebs calls:
 *
 *   create_boco_game_map, destroy_boco_game_map, reset_game,
 *   update_game_events, reconstruct_game, set_game_data
 *
 * It keeps one game per board id, replays the board's field events
 * (pairs "field character, piece character") on the start position and
 * writes the moves it recognises as PDN movetext, one ply per line, each
 * with a {%clock w... b...} comment.
 *
 * Plain C99, libc only. Not thread-safe: use one caller per map.
 * Build: gcc -shared -fPIC -O2 -o libboco.so boco.c
 */

#include <limits.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAXREM 128  /* removed pieces remembered per side */
#define MAXPATH 48  /* intermediate landing squares of one move */

/* ------------------------------------------------------------------ */
/* small helpers                                                        */

static char *dup_str(const char *s)
{
    size_t n;
    char *r;
    if (s == NULL)
        s = "";
    n = strlen(s);
    r = (char *)malloc(n + 1);
    if (r != NULL)
        memcpy(r, s, n + 1);
    return r;
}

/* Trimmed copy of a clock string; a blank or missing clock becomes "-". */
static char *clock_str(const char *s)
{
    const char *b, *e;
    size_t n;
    char *r;
    if (s == NULL)
        return dup_str("-");
    b = s;
    while (*b == ' ' || *b == '\t' || *b == '\r' || *b == '\n')
        b++;
    e = b + strlen(b);
    while (e > b && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r' || e[-1] == '\n'))
        e--;
    n = (size_t)(e - b);
    if (n == 0)
        return dup_str("-");
    r = (char *)malloc(n + 1);
    if (r != NULL) {
        memcpy(r, b, n);
        r[n] = 0;
    }
    return r;
}

/* Growable text buffer. */
typedef struct {
    char *p;
    size_t len, cap;
    int failed;
} Sb;

static void sb_printf(Sb *sb, const char *fmt, ...)
{
    va_list ap;
    int n;
    if (sb->failed)
        return;
    va_start(ap, fmt);
    n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (n < 0) {
        sb->failed = 1;
        return;
    }
    if (sb->len + (size_t)n + 1 > sb->cap) {
        size_t ncap = sb->cap ? sb->cap : 256;
        char *np;
        while (ncap < sb->len + (size_t)n + 1)
            ncap *= 2;
        np = (char *)realloc(sb->p, ncap);
        if (np == NULL) {
            sb->failed = 1;
            return;
        }
        sb->p = np;
        sb->cap = ncap;
    }
    va_start(ap, fmt);
    vsnprintf(sb->p + sb->len, (size_t)n + 1, fmt, ap);
    va_end(ap);
    sb->len += (size_t)n;
}

/* ------------------------------------------------------------------ */
/* pieces and board geometry                                            */

static int valid_piece(char c)
{
    return c == 'P' || c == 'B' || c == 'p' || c == 'b' || c == '_';
}

/* 0 = white, 1 = black, -1 = empty */
static int color_of(char c)
{
    if (c == 'P' || c == 'p')
        return 0;
    if (c == 'B' || c == 'b')
        return 1;
    return -1;
}

/* Same decoding as DGTSequenceUtil.convertFieldNumber. */
static int decode_field(unsigned char c)
{
    int r;
    if (c >= 'a')
        r = c - 'a' + 37;
    else if (c >= 'A')
        r = c - 'A' + 11;
    else
        r = c - '0' + 1;
    return 51 - r;
}

static void coords(int f, int *r, int *c)
{
    int k = (f - 1) % 5;
    *r = (f - 1) / 5;
    *c = (*r % 2 == 0) ? 2 * k + 1 : 2 * k;
}

static int iabs(int x) { return x < 0 ? -x : x; }

/* 1 when field x lies strictly between a and b on one diagonal. */
static int between(int a, int b, int x)
{
    int ra, ca, rb, cb, rx, cx, dr, dc, tr, tc;
    coords(a, &ra, &ca);
    coords(b, &rb, &cb);
    coords(x, &rx, &cx);
    dr = rb - ra;
    dc = cb - ca;
    tr = rx - ra;
    tc = cx - ca;
    if (dr == 0 || iabs(dr) != iabs(dc))
        return 0;
    if (tr == 0 || iabs(tr) != iabs(tc))
        return 0;
    if ((tr > 0) != (dr > 0) || (tc > 0) != (dc > 0))
        return 0;
    return iabs(tr) < iabs(dr);
}

static int on_diagonal(int a, int b)
{
    int ra, ca, rb, cb;
    coords(a, &ra, &ca);
    coords(b, &rb, &cb);
    return ra != rb && iabs(ra - rb) == iabs(ca - cb);
}

static void set_begin(char *board /* [51], index 1..50 */)
{
    int f;
    board[0] = 0;
    for (f = 1; f <= 50; f++)
        board[f] = f <= 20 ? 'B' : (f <= 30 ? '_' : 'P');
}

/* the begin position with top on fields 1-20 and bottom on 31-50 ('B', 'P'; turned round 'P', 'B') */
static int is_begin(const char *board, char top, char bottom)
{
    int f;
    for (f = 1; f <= 50; f++) {
        char want = f <= 20 ? top : (f <= 30 ? '_' : bottom);
        if (board[f] != want)
            return 0;
    }
    return 1;
}

/* ------------------------------------------------------------------ */
/* game map                                                             */

typedef struct {
    char *w;
    char *b;
} ClockPair;

typedef struct Game {
    char *id;
    char start[51]; /* start position, index 1..50, already mirrored */
    int mirrored;   /* start was the begin position turned round */
    int swapped;    /* clock side turned: white/black clocks exchanged */
    char *white, *black, *round;
    double time;
    ClockPair reset_clock;
    char *events;   /* event string, even length */
    size_t evlen;
    int *evclk;     /* per event: index into pairs */
    size_t evcap;
    ClockPair *pairs;
    int npairs, cappairs;
    struct Game *next;
} Game;

typedef struct {
    Game *head;
} GameMap;

static void clear_pairs(Game *g)
{
    int i;
    for (i = 0; i < g->npairs; i++) {
        free(g->pairs[i].w);
        free(g->pairs[i].b);
    }
    g->npairs = 0;
}

static void free_game(Game *g)
{
    clear_pairs(g);
    free(g->pairs);
    free(g->id);
    free(g->white);
    free(g->black);
    free(g->round);
    free(g->reset_clock.w);
    free(g->reset_clock.b);
    free(g->events);
    free(g->evclk);
    free(g);
}

static Game *get_game(void *map, const char *id)
{
    GameMap *m = (GameMap *)map;
    Game *g;
    if (m == NULL)
        return NULL;
    if (id == NULL)
        id = "";
    for (g = m->head; g != NULL; g = g->next)
        if (strcmp(g->id, id) == 0)
            return g;
    g = (Game *)calloc(1, sizeof(Game));
    if (g == NULL)
        return NULL;
    g->id = dup_str(id);
    if (g->id == NULL) {
        free(g);
        return NULL;
    }
    set_begin(g->start);
    g->next = m->head;
    m->head = g;
    return g;
}

/* Records a clock pair (exchanged when the board's clock side is turned)
 * and returns its index, reusing the last pair when equal; -1 on failure. */
static int intern_clock(Game *g, const char *white_clock, const char *black_clock)
{
    char *w = clock_str(g->swapped ? black_clock : white_clock);
    char *b = clock_str(g->swapped ? white_clock : black_clock);
    if (w == NULL || b == NULL) {
        free(w);
        free(b);
        return -1;
    }
    if (g->npairs > 0 && strcmp(g->pairs[g->npairs - 1].w, w) == 0 &&
        strcmp(g->pairs[g->npairs - 1].b, b) == 0) {
        free(w);
        free(b);
        return g->npairs - 1;
    }
    if (g->npairs == g->cappairs) {
        int ncap = g->cappairs ? 2 * g->cappairs : 16;
        ClockPair *np = (ClockPair *)realloc(g->pairs, (size_t)ncap * sizeof(ClockPair));
        if (np == NULL) {
            free(w);
            free(b);
            return -1;
        }
        g->pairs = np;
        g->cappairs = ncap;
    }
    g->pairs[g->npairs].w = w;
    g->pairs[g->npairs].b = b;
    return g->npairs++;
}

/* ------------------------------------------------------------------ */
/* replay: move recognition                                             */

typedef struct {
    int sq;
    char pc;
    int ev;
} Rem;

typedef struct {
    int active;   /* the side to move has started a move */
    int from, to; /* to == 0: not put down yet */
    int in_hand;  /* the moving piece is off the board */
    int path[MAXPATH];
    int npath;    /* intermediate landing squares */
    int start_ev; /* event that lifted the piece */
    int ev;       /* event of the last landing */
    int lift_ev;  /* event of the last lift */
    char pc;
} Move;

typedef struct {
    const Game *g;
    char board[51];
    int side;       /* side to move: 0 white, 1 black */
    int first_side; /* side of the first ply */
    int plies;
    int move_no;
    int last_side;
    Move mv;
    Rem rem[2][MAXREM]; /* pieces taken off and not yet accounted for */
    int nrem[2];
    Sb text;
} Replay;

static void push_rem(Replay *rp, int side, int sq, char pc, int ev)
{
    if (rp->nrem[side] == MAXREM) { /* drop the oldest */
        memmove(&rp->rem[side][0], &rp->rem[side][1], (MAXREM - 1) * sizeof(Rem));
        rp->nrem[side]--;
    }
    rp->rem[side][rp->nrem[side]].sq = sq;
    rp->rem[side][rp->nrem[side]].pc = pc;
    rp->rem[side][rp->nrem[side]].ev = ev;
    rp->nrem[side]++;
}

static void del_rem(Replay *rp, int side, int i)
{
    memmove(&rp->rem[side][i], &rp->rem[side][i + 1],
            (size_t)(rp->nrem[side] - i - 1) * sizeof(Rem));
    rp->nrem[side]--;
}

/* most recent removed entry of side on square sq, or -1 */
static int find_rem(const Replay *rp, int side, int sq)
{
    int i;
    for (i = rp->nrem[side] - 1; i >= 0; i--)
        if (rp->rem[side][i].sq == sq)
            return i;
    return -1;
}

/* Does square sq lie on the route of the pending (put down) move, with an
 * optional extra landing square? */
static int on_route_ext(const Move *mv, int sq, int extra)
{
    int pts[MAXPATH + 3], n = 0, i;
    if (!mv->active || mv->to == 0)
        return 0;
    pts[n++] = mv->from;
    for (i = 0; i < mv->npath; i++)
        pts[n++] = mv->path[i];
    pts[n++] = mv->to;
    if (extra)
        pts[n++] = extra;
    for (i = 0; i + 1 < n; i++)
        if (between(pts[i], pts[i + 1], sq))
            return 1;
    return 0;
}

static int on_route(const Move *mv, int sq) { return on_route_ext(mv, sq, 0); }

/* The pending move is one straight diagonal line (a quiet move or a single
 * capture): only pieces on that line can be its captures. */
static int straight(const Move *mv)
{
    return mv->npath == 0 && on_diagonal(mv->from, mv->to);
}

/* Is a removed piece of the other side a capture of the pending move?
 * at_close: the other side has started moving, so everything taken off
 * during the move counts; before that a piece of the other side lifted
 * off the line of a straight move is taken to be in that player's hand. */
static int is_capture(const Move *mv, const Rem *r, int at_close)
{
    if (on_route(mv, r->sq))
        return 1;
    if (r->ev > mv->start_ev)
        return at_close || !straight(mv);
    return 0;
}

static void clock_of(const Replay *rp, int ev, const char **w, const char **b)
{
    const Game *g = rp->g;
    *w = "-";
    *b = "-";
    if (ev >= 0 && (size_t)ev < g->evlen / 2) {
        int ci = g->evclk[ev];
        if (ci >= 0 && ci < g->npairs) {
            *w = g->pairs[ci].w;
            *b = g->pairs[ci].b;
        }
    }
}

static void emit_ply(Replay *rp, int side, int from, int to, int capture, int ev)
{
    const char *w, *b;
    clock_of(rp, ev, &w, &b);
    if (rp->plies == 0)
        rp->first_side = side;
    if (side == 0) {
        if (rp->last_side == 0)
            rp->move_no++;
        sb_printf(&rp->text, "%d. ", rp->move_no);
    } else {
        sb_printf(&rp->text, "%d... ", rp->move_no);
    }
    sb_printf(&rp->text, "%d%c%d {%%clock w%s b%s}\n", from, capture ? 'x' : '-', to, w, b);
    if (side == 1)
        rp->move_no++;
    rp->last_side = side;
    rp->plies++;
}

static void on_removal(Replay *rp, int f, char pc, int ev)
{
    int s = color_of(pc);
    Move *mv = &rp->mv;
    if (s == rp->side) {
        if (mv->active && !mv->in_hand && mv->to == f) {
            mv->in_hand = 1; /* lifted again: the move goes on */
            mv->lift_ev = ev;
        } else if (!mv->active) {
            memset(mv, 0, sizeof(*mv));
            mv->active = 1;
            mv->from = f;
            mv->in_hand = 1;
            mv->start_ev = ev;
            mv->lift_ev = ev;
            mv->ev = ev;
            mv->pc = pc;
        } else {
            push_rem(rp, s, f, pc, ev); /* a second piece of the mover */
        }
    } else {
        push_rem(rp, s, f, pc, ev);
    }
}

static void on_mover_placement(Replay *rp, int f, int ev)
{
    Move *mv = &rp->mv;
    int i = find_rem(rp, rp->side, f);
    if (i >= 0) { /* a stray piece put back */
        del_rem(rp, rp->side, i);
        return;
    }
    if (mv->active && mv->in_hand) {
        int opp = 1 - rp->side, k, caps = 0;
        if (mv->to == 0) {
            if (f == mv->from) { /* put back: cancelled */
                mv->active = 0;
                mv->in_hand = 0;
                return;
            }
            mv->to = f;
            mv->in_hand = 0;
            mv->ev = ev;
            return;
        }
        if (f == mv->to) { /* put down again where it was lifted */
            mv->in_hand = 0;
            mv->ev = ev;
            return;
        }
        if (f == mv->from) {
            for (k = 0; k < rp->nrem[opp]; k++)
                if (on_route_ext(mv, rp->rem[opp][k].sq, f))
                    caps++;
            if (caps == 0) { /* taken back to where it came from */
                mv->active = 0;
                mv->in_hand = 0;
                return;
            }
        }
        for (k = 0; k < mv->npath; k++)
            if (mv->path[k] == f)
                break;
        if (k < mv->npath) { /* went back to an earlier landing square */
            mv->npath = k;
        } else if (mv->npath < MAXPATH) {
            mv->path[mv->npath++] = mv->to;
        }
        mv->to = f;
        mv->in_hand = 0;
        mv->ev = ev;
        return;
    }
    if (rp->nrem[rp->side] > 0) { /* a stray piece moved elsewhere: ignored */
        rp->nrem[rp->side]--;
        return;
    }
    /* a piece appeared from nowhere: only the board changes */
}

static void on_other_placement(Replay *rp, int f, char pc, int ev)
{
    int o = 1 - rp->side;
    Move *mv = &rp->mv;
    int n = rp->nrem[o], last = n - 1, j = -1, k = -1, i, moving;
    Rem mover;

    if (n == 0)
        return; /* a piece appeared from nowhere */
    for (i = n - 1; i >= 0; i--) {
        if (rp->rem[o][i].sq != f && !on_route(mv, rp->rem[o][i].sq)) {
            j = i;
            break;
        }
    }
    k = find_rem(rp, o, f);
    if (k >= 0) {
        if (j >= 0 && (k != last || on_route(mv, f))) {
            moving = j; /* landing on a square just emptied by a capture */
        } else {
            del_rem(rp, o, k); /* put back where it was lifted */
            return;
        }
    } else {
        moving = j >= 0 ? j : last;
    }

    mover = rp->rem[o][moving];
    del_rem(rp, o, moving);

    if (mv->active && mv->to != 0) {
        /* the pending move of the side to move is closed */
        int caps = 0, cev = mv->ev;
        for (i = 0; i < rp->nrem[o]; i++) {
            if (is_capture(mv, &rp->rem[o][i], 1)) {
                caps++;
                if (rp->rem[o][i].ev > cev)
                    cev = rp->rem[o][i].ev;
            }
        }
        emit_ply(rp, rp->side, mv->from, mv->to, caps > 0, cev);
        rp->nrem[o] = 0;
        if (mv->in_hand) /* its piece was taken off by the other side */
            push_rem(rp, rp->side, mv->to, mv->pc, mv->lift_ev);
    } else if (mv->active) {
        /* still in hand, never put down: left as a lifted piece */
        push_rem(rp, rp->side, mv->from, mv->pc, mv->start_ev);
    }
    /* else: the side to move had not started; the other side moves out of turn */

    rp->side = o;
    memset(mv, 0, sizeof(*mv));
    mv->active = 1;
    mv->from = mover.sq;
    mv->to = f;
    mv->in_hand = 0;
    mv->start_ev = mover.ev;
    mv->lift_ev = mover.ev;
    mv->ev = ev;
    mv->pc = pc;
}

static void on_placement(Replay *rp, int f, char pc, int ev)
{
    if (color_of(pc) == rp->side)
        on_mover_placement(rp, f, ev);
    else
        on_other_placement(rp, f, pc, ev);
}

static void replay_event(Replay *rp, int f, char c, int ev)
{
    char old = rp->board[f];
    int oc = color_of(old), nc = color_of(c);
    if (old == c)
        return;
    if (oc >= 0 && nc >= 0) {
        if (oc == nc) { /* promotion (or a king turned back): board only */
            rp->board[f] = c;
            return;
        }
        rp->board[f] = '_';
        on_removal(rp, f, old, ev);
        rp->board[f] = c;
        on_placement(rp, f, c, ev);
        return;
    }
    rp->board[f] = c;
    if (oc >= 0)
        on_removal(rp, f, old, ev);
    else
        on_placement(rp, f, c, ev);
}

/* Builds the full text for game g into out; returns completed flag. */
static int build_text(const Game *g, Sb *out)
{
    Replay *rp = (Replay *)calloc(1, sizeof(Replay));
    size_t i, nev = g->evlen / 2;
    int completed = 1, o, f;

    if (rp == NULL) {
        out->failed = 1;
        return 0;
    }
    rp->g = g;
    memcpy(rp->board, g->start, sizeof(rp->board));
    rp->side = 0;
    rp->first_side = 0;
    rp->move_no = 1;
    rp->last_side = -1;

    for (i = 0; i < nev; i++) {
        int fld = decode_field((unsigned char)g->events[2 * i]);
        char c = g->events[2 * i + 1];
        if (fld < 1 || fld > 50 || !valid_piece(c))
            continue;
        if (g->mirrored)
            fld = 51 - fld;
        replay_event(rp, fld, c, (int)i);
    }

    /* the pending move */
    o = 1 - rp->side;
    if (rp->mv.active && rp->mv.to != 0) {
        int caps = 0, cev = rp->mv.ev, k;
        for (k = 0; k < rp->nrem[o]; k++) {
            if (is_capture(&rp->mv, &rp->rem[o][k], 0)) {
                caps++;
                if (rp->rem[o][k].ev > cev)
                    cev = rp->rem[o][k].ev;
            } else {
                completed = 0; /* a piece of the other side is in hand */
            }
        }
        emit_ply(rp, rp->side, rp->mv.from, rp->mv.to, caps > 0, cev);
    } else if (rp->nrem[o] > 0) {
        completed = 0;
    }
    if (rp->mv.active && rp->mv.in_hand)
        completed = 0;
    if (rp->nrem[rp->side] > 0)
        completed = 0;

    if (!is_begin(g->start, 'B', 'P')) {
        int first;
        sb_printf(out, "[FEN \"%c:W", rp->first_side == 0 ? 'W' : 'B');
        first = 1;
        for (f = 1; f <= 50; f++) {
            if (color_of(g->start[f]) == 0) {
                sb_printf(out, "%s%s%d", first ? "" : ",", g->start[f] == 'p' ? "K" : "", f);
                first = 0;
            }
        }
        sb_printf(out, ":B");
        first = 1;
        for (f = 1; f <= 50; f++) {
            if (color_of(g->start[f]) == 1) {
                sb_printf(out, "%s%s%d", first ? "" : ",", g->start[f] == 'b' ? "K" : "", f);
                first = 0;
            }
        }
        sb_printf(out, "\"]\n");
    }
    if (rp->text.len > 0)
        sb_printf(out, "%s", rp->text.p);
    if (rp->text.failed)
        out->failed = 1;
    free(rp->text.p);
    free(rp);
    return completed;
}

/* ------------------------------------------------------------------ */
/* exported functions                                                   */

void *create_boco_game_map(void)
{
    return calloc(1, sizeof(GameMap));
}

void destroy_boco_game_map(void *map)
{
    GameMap *m = (GameMap *)map;
    Game *g, *next;
    if (m == NULL)
        return;
    for (g = m->head; g != NULL; g = next) {
        next = g->next;
        free_game(g);
    }
    free(m);
}

static void replace_str(char **dst, const char *s)
{
    char *n = dup_str(s);
    if (n != NULL) {
        free(*dst);
        *dst = n;
    }
}

void set_game_data(void *map, const char *board_id, const char *white, const char *black,
                   const char *round)
{
    Game *g = get_game(map, board_id);
    if (g == NULL)
        return;
    replace_str(&g->white, white);
    replace_str(&g->black, black);
    replace_str(&g->round, round);
}

void reset_game(void *map, const char *board_id, const char *position, double time,
                const char *white_clock, const char *black_clock,
                const char *white, const char *black, const char *round, int swapped)
{
    Game *g = get_game(map, board_id);
    char pos[51];
    int f;
    if (g == NULL)
        return;

    if (position == NULL) {
        set_begin(pos);
    } else {
        size_t n = strlen(position);
        pos[0] = 0;
        for (f = 1; f <= 50; f++) {
            char c = (size_t)(f - 1) < n ? position[f - 1] : '_';
            pos[f] = valid_piece(c) ? c : '_';
        }
    }
    g->mirrored = is_begin(pos, 'P', 'B');
    g->start[0] = 0;
    for (f = 1; f <= 50; f++)
        g->start[f] = g->mirrored ? pos[51 - f] : pos[f];

    g->swapped = swapped != 0;
    g->time = time;
    free(g->reset_clock.w);
    free(g->reset_clock.b);
    g->reset_clock.w = clock_str(g->swapped ? black_clock : white_clock);
    g->reset_clock.b = clock_str(g->swapped ? white_clock : black_clock);

    g->evlen = 0;
    if (g->events != NULL)
        g->events[0] = 0;
    clear_pairs(g);

    replace_str(&g->white, white);
    replace_str(&g->black, black);
    replace_str(&g->round, round);
}

void update_game_events(void *map, const char *board_id, const char *events, double time,
                        const char *white_clock, const char *black_clock, int clock_status)
{
    Game *g = get_game(map, board_id);
    const char *s = events != NULL ? events : "";
    size_t len, nold, nnew, i;
    int extends, ci = -1;
    char *ncopy;
    (void)clock_status;
    if (g == NULL)
        return;

    len = strlen(s) & ~(size_t)1; /* a trailing odd character is ignored */
    nnew = len / 2;
    extends = len >= g->evlen && (g->evlen == 0 || memcmp(g->events, s, g->evlen) == 0);
    nold = extends ? g->evlen / 2 : 0;

    if (extends && len == g->evlen) {
        g->time = time;
        return; /* nothing new */
    }

    ncopy = (char *)malloc(len + 1);
    if (ncopy == NULL)
        return;
    memcpy(ncopy, s, len);
    ncopy[len] = 0;

    if (nnew > g->evcap) {
        size_t ncap = g->evcap ? g->evcap : 64;
        int *np;
        while (ncap < nnew)
            ncap *= 2;
        np = (int *)realloc(g->evclk, ncap * sizeof(int));
        if (np == NULL) {
            free(ncopy);
            return;
        }
        g->evclk = np;
        g->evcap = ncap;
    }

    if (!extends)
        clear_pairs(g);
    if (nnew > nold) {
        ci = intern_clock(g, white_clock, black_clock);
        if (ci < 0) {
            free(ncopy);
            if (!extends)
                g->evlen = 0; /* old clocks are gone: start again */
            return;
        }
    }
    for (i = nold; i < nnew; i++)
        g->evclk[i] = ci;

    free(g->events);
    g->events = ncopy;
    g->evlen = len;
    g->time = time;
}

int reconstruct_game(void *map, const char *board_id, double time, int size, char *buf,
                     int *completed)
{
    Game *g = get_game(map, board_id);
    Sb out = {NULL, 0, 0, 0};
    int done, n;
    (void)time;
    if (g == NULL) {
        if (completed != NULL)
            *completed = 1;
        if (buf != NULL && size > 0)
            buf[0] = 0;
        return 0;
    }
    done = build_text(g, &out);
    if (out.failed) {
        out.len = 0;
        done = 0;
    }
    if (completed != NULL)
        *completed = done;
    n = out.len > INT_MAX ? INT_MAX : (int)out.len;
    if (buf != NULL && size > 0) {
        size_t c = (size_t)(n < size ? n : size);
        if (c > 0)
            memcpy(buf, out.p, c);
        if ((size_t)n < (size_t)size)
            buf[n] = 0;
    }
    free(out.p);
    return n;
}

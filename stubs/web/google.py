"""Stands in for the Google web services the app calls, and for the RSS feeds of its seeded news sources.
Imported by server.py, whose route/json_answer/text_answer it uses; answers are computed from the request and the
files in ./data (freebase.tsv, places.csv, youtube_videos.csv, calendars.csv, calendar_events.csv, rss_feeds.csv,
rss_news.csv).
Endpoints:
  www.googleapis.com/freebase/v1/search?query=..&lang=it&key=..     {"status","result":[{mid,name,notable{id,name},score,lang}]}
  www.googleapis.com/freebase/v1/topic/m/<id>?lang=it&filter=..     {"id","property":{<prop>:{valuetype,values,count}}}
  usercontent.googleapis.com/freebase/v1/image/m/<id>?maxwidth=N    PNG
  maps.googleapis.com/maps/api/place/nearbysearch/json?location=lat,lng&rankby=distance&keyword=..&types=a|b
  maps.googleapis.com/maps/api/place/details/json?reference=..       {"result":{..opening_hours{open_now,periods}},"status"}
  maps.googleapis.com/maps/api/place/icon/<kind>.png                 PNG (the "icon" of a place)
  maps.googleapis.com/maps/api/staticmap?size=WxH&zoom=Z&center=lat,lng&markers=..   PNG
  www.googleapis.com/youtube/v3/search?part=snippet&q=..&maxResults=N&type=video     youtube#searchListResponse
  www.googleapis.com/calendar/v3/users/me/calendarList               calendar#calendarList
  www.googleapis.com/calendar/v3/calendars/<id>/events               GET list (timeMin/timeMax/singleEvents/orderBy),
                                                                     POST insert (kept in $STUBWEB_STATE/calendar.json)
  <feed host><feed path>                                             RSS 2.0 of data/rss_feeds.csv + rss_news.csv
  localhost/rss?feed=<feed>                                          the same feeds on loopback (user-added sources)
POST bodies may come chunked and gzip-encoded (as the Google client sends them): read_body takes the place of
server.py's Content-Length-only reading. The routing of server.py is by exact path, so the per-id paths (topics,
images, calendars, icons) are registered one by one from the data files; an id not in them gets 404 as from the real
service. server.py keeps only the first value of a repeated query parameter, so topic answers carry every property of
the topic (as with no filter) and a static map draws its first marker only.
"""
import colorsys, datetime, email.utils, gzip, hashlib, json, math, os, struct, threading, zlib
from urllib.parse import quote
from xml.sax.saxutils import escape

import __main__
from __main__ import DATA, STATE, json_answer, norm, route, rows, text_answer


def read_body(handler):
    """The request body as the Google client sends it too: chunked (no Content-Length) and gzip-encoded."""
    if "chunked" in (handler.headers.get("Transfer-Encoding") or "").lower():
        body = b""
        while True:
            size = int(handler.rfile.readline().split(b";")[0].strip() or b"0", 16)
            if size == 0:
                while handler.rfile.readline() not in (b"\r\n", b"\n", b""):
                    pass
                break
            body += handler.rfile.read(size)
            handler.rfile.readline()
    else:
        body = handler.rfile.read(int(handler.headers.get("Content-Length") or 0))
    if (handler.headers.get("Content-Encoding") or "").lower() == "gzip":
        body = gzip.decompress(body)
    return body


__main__.Handler.do_POST = lambda handler: handler.answer(read_body(handler))
lock = threading.Lock()  # the calendar file
STOP = {"il", "lo", "la", "i", "gli", "le", "l", "un", "uno", "una", "di", "del", "della", "dei", "degli", "delle",
        "dello", "d", "a", "al", "alla", "in", "e", "the", "of"}


def words(s):
    return "".join(c if c.isalnum() else " " for c in norm(s)).split()


def png_answer(data):
    return 200, "image/png", data


def png(w, h, pixel_rows):
    """A PNG of w x h RGB pixels; pixel_rows yields h rows of 3*w bytes."""
    raw = b"".join(b"\x00" + bytes(r) for r in pixel_rows)

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 6)) + chunk(b"IEND", b""))


def hue_of(s):
    """A colour of its own for each string (RGB bytes)."""
    h = int(hashlib.sha1(s.encode()).hexdigest()[:4], 16) / 65535.0
    return bytes(int(c * 255) for c in colorsys.hsv_to_rgb(h, 0.45, 0.85))


def solid(w, h, rgb):
    row = rgb * w
    return png(w, h, (row for _ in range(h)))


# ---------------------------------------------------------------- Freebase
FB_TYPES = {"/geography/river/length": "float", "/people/person/height_meters": "float",
            "/people/person/weight_kg": "float", "/people/person/date_of_birth": "datetime",
            "/people/deceased_person/date_of_death": "datetime",
            "/location/statistical_region/population": "population", "/people/person/spouse_s": "spouse"}


def fb_topics():
    """mid -> {"name", "alias": [..], "notable": (id, name)|None, "description", "image", "props": {prop: [values]}}"""
    topics = {}
    with open(os.path.join(DATA, "freebase.tsv"), encoding="utf-8") as f:
        for line in f:
            if not line.strip() or line.startswith("#"):
                continue
            mid, prop, value = line.rstrip("\n").split("\t")
            t = topics.setdefault(mid, {"name": "", "alias": [], "notable": None, "description": None,
                                        "image": None, "props": {}})
            if prop == "alias":
                t["alias"].append(value)
            elif prop == "notable":
                t["notable"] = tuple(value.split("|", 1))
            elif prop in ("name", "description", "image"):
                t[prop] = value
            else:
                t["props"].setdefault(prop, []).append(value)
    return topics


def fb_score(query, t):
    """How well the query names the topic: 100 for a name or alias said whole, less for a part of one, 0 for none."""
    q = [w for w in words(query) if w not in STOP] or words(query)
    if not q:
        return 0.0
    best = 0.0
    for n in [t["name"]] + t["alias"]:
        nw = [w for w in words(n) if w not in STOP] or words(n)
        if not nw:
            continue
        if q == nw:
            s = 100.0
        else:
            common = sum(1 for w in q if w in nw)
            s = 80.0 * common / len(q) * common / len(nw)
        best = max(best, s)
    return round(best, 3)


@route("www.googleapis.com", "/freebase/v1/search")
def fb_search(q, body):
    query = q.get("query", "").strip()
    if not query:
        return json_answer({"error": {"errors": [{"domain": "global", "reason": "required", "message": "Required parameter: query"}],
                                      "code": 400, "message": "Required parameter: query"}}, 400)
    try:
        limit = int(q.get("limit", "20"))
    except ValueError:
        limit = 20
    hits = []
    for mid, t in fb_topics().items():
        s = fb_score(query, t)
        if s > 0:
            hit = {"mid": mid, "name": t["name"], "lang": q.get("lang", "it") or "it", "score": s}
            if t["notable"]:
                hit["notable"] = {"id": t["notable"][0], "name": t["notable"][1]}
            hits.append(hit)
    hits.sort(key=lambda h: -h["score"])
    return json_answer({"status": "200 OK", "result": hits[:limit], "cursor": min(limit, len(hits)), "hits": len(hits)})


def fb_property(prop, values, topics):
    by_name = {norm(t["name"]): mid for mid, t in topics.items()}
    kind = FB_TYPES.get(prop, "object")
    out = []
    for v in values:
        if kind == "float":
            out.append({"text": v, "lang": "", "value": float(v)})
        elif kind == "datetime":
            out.append({"text": v, "lang": "", "value": v})
        elif kind == "population":
            number, year = v.split("|")
            out.append({"text": "%s - %s" % (number, year), "lang": "it", "id": "/m/pop_%s" % year, "property": {
                "/measurement_unit/dated_integer/number": {"valuetype": "int", "count": 1,
                                                           "values": [{"text": number, "lang": "", "value": int(number)}]},
                "/measurement_unit/dated_integer/year": {"valuetype": "datetime", "count": 1,
                                                         "values": [{"text": year, "lang": "", "value": year}]}}})
        elif kind == "spouse":
            spouse, start, end = v.split("|")
            marriage = {"/people/marriage/spouse": {"valuetype": "object", "count": 1,
                                                    "values": [dict({"text": spouse, "lang": "it"},
                                                                    **({"id": by_name[norm(spouse)]} if norm(spouse) in by_name else {}))]},
                        "/people/marriage/from": {"valuetype": "datetime", "count": 1 if start else 0,
                                                  "values": [{"text": start, "lang": "", "value": start}] if start else []},
                        "/people/marriage/to": {"valuetype": "datetime", "count": 1 if end else 0,
                                                "values": [{"text": end, "lang": "", "value": end}] if end else []}}
            out.append({"text": spouse, "lang": "it", "id": "/m/marriage_%s" % hashlib.sha1(v.encode()).hexdigest()[:8],
                        "property": marriage})
        else:
            val = {"text": v, "lang": "it"}
            if norm(v) in by_name:
                val["id"] = by_name[norm(v)]
            out.append(val)
    return {"valuetype": "compound" if kind in ("population", "spouse") else kind, "values": out, "count": len(out)}


def fb_topic(mid):
    def answer(q, body):
        topics = fb_topics()
        t = topics.get(mid)
        if t is None:
            return json_answer({"error": {"code": 404, "message": "Not Found"}}, 404)
        prop = {"/type/object/name": {"valuetype": "string", "count": 1, "values": [{"text": t["name"], "lang": "it", "value": t["name"]}]}}
        types = {"/common/topic"} | {"/".join(p.split("/")[:3]) for p in t["props"]}
        if t["notable"]:
            types.add(t["notable"][0])
        if any(p.startswith("/people/") for p in t["props"]):
            types.add("/people/person")
        prop["/type/object/type"] = {"valuetype": "object", "count": len(types),
                                     "values": [{"text": x, "lang": "", "id": x} for x in sorted(types)]}
        if t["notable"]:
            prop["/common/topic/notable_types"] = {"valuetype": "object", "count": 1,
                                                   "values": [{"text": t["notable"][1], "lang": "it", "id": t["notable"][0]}]}
        if t["description"]:
            prop["/common/topic/description"] = {"valuetype": "string", "count": 1, "values": [
                {"text": t["description"][:200], "lang": "it", "value": t["description"]}]}
        if t["image"]:
            prop["/common/topic/image"] = {"valuetype": "object", "count": 1,
                                           "values": [{"text": t["name"], "lang": "it", "id": t["image"]}]}
        for p, values in t["props"].items():
            prop[p] = fb_property(p, values, topics)
        return json_answer({"id": mid, "property": prop})
    return answer


def fb_image(image_id):
    def answer(q, body):
        try:
            w = max(16, min(int(q.get("maxwidth", "200")), 1024))
        except ValueError:
            w = 200
        return png_answer(solid(w, w * 3 // 4, hue_of(image_id)))
    return answer


for _mid, _t in fb_topics().items():
    route("www.googleapis.com", "/freebase/v1/topic" + _mid)(fb_topic(_mid))
    if _t["image"]:
        route("usercontent.googleapis.com", "/freebase/v1/image" + _t["image"])(fb_image(_t["image"]))


# ---------------------------------------------------------------- Places
def places():
    out = []
    for r in rows("places.csv"):
        name, types, lat, lon, vicinity, phone, site, rating, hours = r
        out.append({"name": name, "types": types.split("|"), "lat": float(lat), "lon": float(lon), "vicinity": vicinity,
                    "phone": phone, "website": site, "rating": float(rating) if rating else None, "hours": hours,
                    "ref": "ref_" + hashlib.sha1(("%s|%s|%s" % (name, lat, lon)).encode()).hexdigest()})
    return out


def distance(lat1, lon1, lat2, lon2):
    """metres along the great circle"""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


def periods(hours):
    """Places API periods from 'DAYS:HHMM-HHMM ...' (0 = Sunday)."""
    out = []
    for group in hours.split():
        days, span = group.split(":")
        start, end = span.split("-")
        for d in days:
            d = int(d)
            out.append({"open": {"day": d, "time": start}, "close": {"day": (d + 1) % 7 if end <= start else d, "time": end}})
    return out


def open_now(hours, now=None):
    now = now or datetime.datetime.now()
    week = 7 * 24 * 60
    t = ((now.isoweekday() % 7) * 24 + now.hour) * 60 + now.minute  # minutes since Sunday 0:00
    for p in periods(hours):
        a = p["open"]["day"] * 1440 + int(p["open"]["time"][:2]) * 60 + int(p["open"]["time"][2:])
        b = p["close"]["day"] * 1440 + int(p["close"]["time"][:2]) * 60 + int(p["close"]["time"][2:])
        if b <= a:
            b += week
        if a <= t < b or a <= t + week < b:
            return True
    return False


def kind_of(p):
    return next((k for k in ("restaurant", "cafe", "bar", "pharmacy", "supermarket", "lodging", "florist") if k in p["types"]), "generic")


def icon_url(p):
    return "https://maps.googleapis.com/maps/api/place/icon/%s.png" % kind_of(p)


def matches(keyword, p):
    """Every word of the keyword begins a word of the place's name or types (its stem: 'pizzerie' -> 'pizzeri')."""
    hay = words(p["name"] + " " + " ".join(p["types"]).replace("_", " ")) + \
        [{"restaurant": "ristorante", "pharmacy": "farmacia", "supermarket": "supermercato", "lodging": "albergo",
          "florist": "fiorista", "cafe": "caffe"}.get(t, t) for t in p["types"]]
    kw = [w for w in words(keyword) if w not in STOP]
    return bool(kw) and all(any(h.startswith(w[:-1] if len(w) > 4 else w) for h in hay) for w in kw)


@route("maps.googleapis.com", "/maps/api/place/nearbysearch/json")
def nearbysearch(q, body):
    try:
        lat, lon = (float(x) for x in q.get("location", "").split(","))
    except ValueError:
        return json_answer({"html_attributions": [], "results": [], "status": "INVALID_REQUEST"})
    keyword, types = q.get("keyword", "").strip(), [t for t in q.get("types", "").split("|") if t]
    if q.get("rankby") == "distance" and not keyword and not types:
        return json_answer({"html_attributions": [], "results": [], "status": "INVALID_REQUEST"})
    radius = 50000.0 if q.get("rankby") == "distance" else float(q.get("radius", "50000") or 50000)
    found = []
    for p in places():
        d = distance(lat, lon, p["lat"], p["lon"])
        if d <= radius and (not keyword or matches(keyword, p)) and (not types or set(types) & set(p["types"])):
            found.append((d, p))
    found.sort(key=lambda x: x[0])
    results = []
    for d, p in found[:20]:
        r = {"geometry": {"location": {"lat": p["lat"], "lng": p["lon"]}}, "icon": icon_url(p),
             "id": hashlib.sha1(p["ref"].encode()).hexdigest()[:40], "name": p["name"], "place_id": p["ref"][4:31],
             "reference": p["ref"], "types": p["types"], "vicinity": p["vicinity"]}
        if p["rating"] is not None:
            r["rating"] = p["rating"]
        if p["hours"]:
            r["opening_hours"] = {"open_now": open_now(p["hours"])}
        results.append(r)
    return json_answer({"html_attributions": [], "results": results, "status": "OK" if results else "ZERO_RESULTS"})


@route("maps.googleapis.com", "/maps/api/place/details/json")
def details(q, body):
    ref = q.get("reference") or q.get("placeid", "")
    p = next((p for p in places() if ref in (p["ref"], p["ref"][4:31])), None) if ref else None
    if p is None:
        return json_answer({"html_attributions": [], "status": "INVALID_REQUEST" if not ref else "NOT_FOUND"})
    r = {"name": p["name"], "vicinity": p["vicinity"], "formatted_address": p["vicinity"] + ", Italia",
         "geometry": {"location": {"lat": p["lat"], "lng": p["lon"]}}, "icon": icon_url(p), "reference": p["ref"],
         "place_id": p["ref"][4:31], "types": p["types"]}
    if p["phone"]:
        r["formatted_phone_number"] = p["phone"]
        r["international_phone_number"] = "+39 " + p["phone"]
    if p["website"]:
        r["website"] = p["website"]
    if p["rating"] is not None:
        r["rating"] = p["rating"]
    if p["hours"]:
        days = ["domenica", "lunedì", "martedì", "mercoledì", "giovedì", "venerdì", "sabato"]
        per = periods(p["hours"])
        text = []
        for d in [1, 2, 3, 4, 5, 6, 0]:
            spans = ["%s:%s–%s:%s" % (x["open"]["time"][:2], x["open"]["time"][2:], x["close"]["time"][:2], x["close"]["time"][2:])
                     for x in per if x["open"]["day"] == d]
            text.append("%s: %s" % (days[d], ", ".join(spans) if spans else "Chiuso"))
        r["opening_hours"] = {"open_now": open_now(p["hours"]), "periods": per, "weekday_text": text}
    return json_answer({"html_attributions": [], "result": r, "status": "OK"})


def place_icon(kind):
    return lambda q, body: png_answer(solid(71, 71, hue_of(kind)))


for _k in ("restaurant", "cafe", "bar", "pharmacy", "supermarket", "lodging", "florist", "generic"):
    route("maps.googleapis.com", "/maps/api/place/icon/%s.png" % _k)(place_icon(_k))


def latlon(s):
    """'lat,lng' (after an optional 'color:red|label:1|' style prefix) -> (lat, lng) or None"""
    try:
        lat, lon = (float(x) for x in s.split("|")[-1].split(","))
        return lat, lon
    except ValueError:
        return None


@route("maps.googleapis.com", "/maps/api/staticmap")
def staticmap(q, body):
    """A map picture: streets every 256/2^(zoom-12) pixels aligned to the world grid of the Web Mercator projection,
    so the picture moves with the center; the first marker is a red square where it falls."""
    try:
        w, h = (int(x) for x in q.get("size", "").lower().split("x"))
        if not (0 < w <= 640 and 0 < h <= 640):
            raise ValueError
        zoom = int(q.get("zoom", "15"))
    except ValueError:
        return text_answer("The size parameter must be set to a valid value like 600x350.", 400)
    center = latlon(q.get("center", "")) or latlon(q.get("markers", ""))
    if center is None:
        return text_answer("Either the center or the markers parameter must be given.", 400)

    def world(lat, lon):  # pixel coordinates of the whole world at this zoom
        s = math.sin(math.radians(max(min(lat, 85.0), -85.0)))
        scale = 256 * 2 ** zoom
        return (lon + 180) / 360 * scale, (0.5 - math.log((1 + s) / (1 - s)) / (4 * math.pi)) * scale
    cx, cy = world(*center)
    x0, y0 = cx - w / 2, cy - h / 2
    step = max(8, int(256 / 2 ** max(zoom - 12, 0)) if zoom > 12 else 256)
    land, street = b"\xe8\xe4\xd8", b"\xff\xff\xff"
    cols = bytearray(land * w)
    for x in range(w):
        if int(x0 + x) % step < 3:
            cols[3 * x:3 * x + 3] = street
    street_row = street * w
    marker = latlon(q.get("markers", ""))
    mx = my = None
    if marker:
        px, py = world(*marker)
        mx, my = int(px - x0), int(py - y0)

    def pixel_rows():
        for y in range(h):
            row = bytearray(street_row if int(y0 + y) % step < 3 else cols)
            if mx is not None and abs(y - my) <= 6:
                for x in range(max(mx - 6, 0), min(mx + 7, w)):
                    row[3 * x:3 * x + 3] = b"\xd0\x20\x20"
            yield row
    return png_answer(png(w, h, pixel_rows()))


# ---------------------------------------------------------------- YouTube
@route("www.googleapis.com", "/youtube/v3/search")
def youtube(q, body):
    if not q.get("part"):
        return json_answer({"error": {"code": 400, "message": "Required parameter: part",
                                      "errors": [{"domain": "global", "reason": "required", "message": "Required parameter: part"}]}}, 400)
    try:
        n = max(0, min(int(q.get("maxResults", "5")), 50))
    except ValueError:
        n = 5
    query = [w for w in words(q.get("q", "")) if w not in STOP]
    scored = []
    for i, r in enumerate(rows("youtube_videos.csv")):
        vid, channel, channel_title, title, descr, published, tags = r
        hay = words(title + " " + channel_title + " " + tags)
        s = sum(1 for w in query if any(x.startswith(w[:-1] if len(w) > 4 else w) for x in hay))
        if query and s * 2 >= len(query):  # at least half the words of the query
            scored.append((-s, i, r))
    scored.sort()
    items = []
    for _, _, (vid, channel, channel_title, title, descr, published, tags) in scored[:n]:
        thumbs = {k: {"url": "https://i.ytimg.com/vi/%s/%s.jpg" % (vid, f), "width": wd, "height": ht}
                  for k, f, wd, ht in (("default", "default", 120, 90), ("medium", "mqdefault", 320, 180),
                                       ("high", "hqdefault", 480, 360))}
        items.append({"kind": "youtube#searchResult", "etag": hashlib.sha1(vid.encode()).hexdigest()[:27],
                      "id": {"kind": "youtube#video", "videoId": vid},
                      "snippet": {"publishedAt": published, "channelId": channel, "title": title, "description": descr,
                                  "thumbnails": thumbs, "channelTitle": channel_title, "liveBroadcastContent": "none",
                                  "publishTime": published}})
    return json_answer({"kind": "youtube#searchListResponse", "etag": hashlib.sha1(q.get("q", "").encode()).hexdigest()[:27],
                        "regionCode": q.get("regionCode", "").upper(),
                        "pageInfo": {"totalResults": len(scored), "resultsPerPage": n}, "items": items})


# ---------------------------------------------------------------- Calendar
def calendars():
    return [{"id": r[0], "summary": r[1], "accessRole": r[2], "primary": i == 0} for i, r in enumerate(rows("calendars.csv"))]


def local_tz():
    return datetime.datetime.now().astimezone().tzinfo


def rfc3339(dt):
    return dt.isoformat(timespec="milliseconds")


def seed_events(cal_id):
    today = datetime.datetime.now(local_tz()).replace(hour=0, minute=0, second=0, microsecond=0)
    out = []
    for r in rows("calendar_events.csv"):
        cid, day, hhmm, minutes, summary, location, reminders = r
        if cid != cal_id:
            continue
        start = today + datetime.timedelta(days=int(day), hours=int(hhmm[:2]), minutes=int(hhmm[3:]))
        end = start + datetime.timedelta(minutes=int(minutes))
        ev = {"summary": summary, "start": {"dateTime": rfc3339(start)}, "end": {"dateTime": rfc3339(end)},
              "reminders": {"useDefault": not reminders,
                            **({"overrides": [{"method": "popup", "minutes": int(m)} for m in reminders.split("|")]} if reminders else {})}}
        if location:
            ev["location"] = location
        ev["id"] = "seed" + hashlib.sha1(("%s|%s" % (cid, "|".join(r))).encode()).hexdigest()[:20]
        out.append(ev)
    return out


def stored():
    path = os.path.join(STATE, "calendar.json")
    return json.load(open(path, encoding="utf-8")) if os.path.exists(path) else {}


def when(ev, key):
    """start/end of an event as an aware datetime (all-day events start at local midnight)"""
    t = ev.get(key, {})
    if "dateTime" in t:
        return datetime.datetime.fromisoformat(t["dateTime"].replace("Z", "+00:00"))
    return datetime.datetime.fromisoformat(t["date"]).replace(tzinfo=local_tz())


def parse_rfc3339(s):
    s = s.strip().replace(" ", "+")  # a '+' of the offset that arrived unescaped reads as a space
    d = datetime.datetime.fromisoformat(s.replace("Z", "+00:00"))
    return d if d.tzinfo else d.replace(tzinfo=local_tz())


def api_error(code, reason, message):
    return json_answer({"error": {"code": code, "message": message,
                                  "errors": [{"domain": "global", "reason": reason, "message": message}]}}, code)


@route("www.googleapis.com", "/calendar/v3/users/me/calendarList")
def calendar_list(q, body):
    items = [dict(c, kind="calendar#calendarListEntry", timeZone=str(datetime.datetime.now().astimezone().tzname()))
             for c in calendars()]
    return json_answer({"kind": "calendar#calendarList", "items": items})


def calendar_events(cal_id):
    def answer(q, body):
        if body is not None:  # events.insert
            try:
                ev = json.loads(body.decode("utf-8"))
                when(ev, "start"), when(ev, "end")
                if not isinstance(ev.get("summary", ""), str):
                    raise ValueError
            except (ValueError, KeyError, TypeError, AttributeError):
                return api_error(400, "required", "Missing or invalid start/end time.")
            if when(ev, "end") < when(ev, "start"):
                return api_error(400, "timeRangeEmpty", "The specified time range is empty.")
            now = datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.000Z")
            ev = dict(ev, kind="calendar#event", status="confirmed", created=now, updated=now,
                      id=hashlib.sha1((cal_id + json.dumps(ev, sort_keys=True) + now).encode()).hexdigest()[:26])
            with lock:
                os.makedirs(STATE, exist_ok=True)
                data = stored()
                data.setdefault(cal_id, []).append(ev)
                with open(os.path.join(STATE, "calendar.json"), "w", encoding="utf-8") as f:
                    json.dump(data, f, ensure_ascii=False, indent=1)
            return json_answer(ev)
        try:
            lo = parse_rfc3339(q["timeMin"]) if q.get("timeMin") else None
            hi = parse_rfc3339(q["timeMax"]) if q.get("timeMax") else None
        except ValueError:
            return api_error(400, "invalid", "Bad Request")
        if q.get("orderBy", "").lower() == "starttime" and q.get("singleEvents", "").lower() != "true":
            return api_error(400, "invalid", "The requested ordering is not available for the particular query.")
        with lock:
            evs = seed_events(cal_id) + stored().get(cal_id, [])
        # an event is listed when it ends after timeMin and starts before timeMax
        evs = [e for e in evs if (lo is None or when(e, "end") > lo) and (hi is None or when(e, "start") < hi)]
        if q.get("orderBy", "").lower() == "starttime":
            evs.sort(key=lambda e: when(e, "start"))
        elif q.get("orderBy", "").lower() == "updated":
            evs.sort(key=lambda e: e.get("updated", ""))
        summary = next(c["summary"] for c in calendars() if c["id"] == cal_id)
        return json_answer({"kind": "calendar#events", "summary": summary, "timeZone": str(local_tz()),
                            "items": [dict(e, kind="calendar#event") for e in evs]})
    return answer


for _c in calendars():
    for _ids in ({_c["id"], quote(_c["id"], safe=""), quote(_c["id"], safe="@:!$&'()*+,;=")} |
                 ({"primary"} if _c["primary"] else set())):
        route("www.googleapis.com", "/calendar/v3/calendars/%s/events" % _ids)(calendar_events(_c["id"]))


# ---------------------------------------------------------------- RSS feeds
def feed_answer(feed, title, link):
    now = datetime.datetime.now(datetime.timezone.utc)
    items = []
    for i, (f, hours, t, descr) in enumerate(rows("rss_news.csv")):
        if f != feed:
            continue
        date = now - datetime.timedelta(hours=float(hours))
        guid = "%s/%s/%d" % (link.rstrip("/"), date.strftime("%Y/%m/%d"), i)
        items.append((date, "<item><title>%s</title><link>%s</link><description>%s</description><pubDate>%s</pubDate>"
                            "<guid isPermaLink=\"false\">%s</guid></item>"
                      % (escape(t), escape(guid), escape(descr), email.utils.format_datetime(date), escape(guid))))
    items.sort(key=lambda x: x[0], reverse=True)
    xml = ('<?xml version="1.0" encoding="UTF-8"?>\n<rss version="2.0"><channel><title>%s</title><link>%s</link>'
           "<description>%s</description><language>it</language><lastBuildDate>%s</lastBuildDate>%s</channel></rss>\n"
           % (escape(title), escape(link), escape(title), email.utils.format_datetime(now), "".join(x for _, x in items)))
    return 200, "application/rss+xml; charset=utf-8", xml.encode("utf-8")


def feed_route(choices):
    """choices: [(query 'k=v' or '', feed, title, link)]; the first whose query the request has wins"""
    def answer(q, body):
        for query, feed, title, link in choices:
            k, _, v = query.partition("=")
            if not query or q.get(k) == v:
                return feed_answer(feed, title, link)
        return text_answer("Not Found", 404)
    return answer


_feeds = {}
for _host, _path, _query, _feed, _title in rows("rss_feeds.csv"):
    _feeds.setdefault((_host, _path), []).append((_query, _feed, _title, "http://%s/" % _host))
for (_host, _path), _choices in _feeds.items():
    route(_host, _path)(feed_route(sorted(_choices, key=lambda c: not c[0])))


@route("localhost", "/rss")
def loopback_feed(q, body):
    """Every feed of the news table also on loopback (sources added in the app): http://localhost/rss?feed=tennis"""
    feed = q.get("feed", "")
    if feed not in {r[0] for r in rows("rss_news.csv")}:
        return text_answer("Not Found", 404)
    return feed_answer(feed, "Notizie: " + feed, "http://localhost/rss?feed=" + feed)

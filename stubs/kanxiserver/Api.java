// Part of the stand-in for the app's backend server: the endpoints.
package kanxiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import kanxiserver.KanxiServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import static kanxiserver.KanxiServer.all;
import static kanxiserver.KanxiServer.env;
import static kanxiserver.KanxiServer.fail;
import static kanxiserver.KanxiServer.ok;
import static kanxiserver.KanxiServer.page;
import static kanxiserver.Store.copy;
import static kanxiserver.Store.s;

final class Api {

    static Store st() { return KanxiServer.store; }

    static void register(Map<String, Function<Req, Object>> r) {
        // ---- config, pages, stats, media ----
        r.put("/getNewConfig", q -> ok(st().obj("config")));
        r.put("/refreshConfig", q -> ok(st().obj("config")));
        r.put("/appUpdate", q -> ok(st().obj("update")));
        r.put("/qiniuToken", q -> {
            // Qiniu's token form "ak:sign:urlsafeBase64(policy)", which the SDK parses (scope, deadline) before uploading
            String policy = "{\"scope\":\"kanxi\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            // Unlike a real Qiniu upload token, where the middle part is the URL-safe Base64 of an
            // HMAC-SHA1 signature of the encoded policy made with the account's secret key, this
            // stub puts a random UUID there, so Qiniu's own servers would not accept the token;
            // only the policy part (scope and a deadline one hour ahead in Unix seconds) follows
            // Qiniu's format.
            String t = "kanxi:" + UUID.randomUUID() + ":" + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            st().tokens.add(t);
            return ok(obj("token", t));
        });
        r.put("/per/*", q -> KanxiServer.html("用户协议", st().text("per")));
        r.put("/pri/*", q -> KanxiServer.html("隐私政策", st().text("pri")));
        r.put("/downapp", q -> KanxiServer.html("下载看戏", st().text("downapp")));
        r.put("/article/*", Api::article);
        r.put("/appStartTongji", q -> stat(q, "start"));
        r.put("/appEndTongji", q -> stat(q, "end"));
        r.put("/img/*", KanxiServer::image);
        r.put("/audio/*", KanxiServer::audio);
        r.put("/tts", KanxiServer::tts);
        r.put("/cdn/*", KanxiServer::gameZip);

        // ---- account ----
        r.put("/tellogin", q -> {
            JsonObject u = st().first("users", "tel", q.p("tel"));
            if (u == null) return fail("该手机号还没有注册");
            if (!s(u, "password").equals(q.p("password", ""))) return fail("密码错误");
            return ok(pub(u, q, true), "登录成功");
        });
        r.put("/userinfo", Api::userinfo);
        r.put("/unUserInfo", q -> {
            if (q.user == null) return login();
            boolean qq = "qq".equals(q.p("type"));
            if (s(q.user, qq ? "unionID" : "openid").isEmpty()) return fail(qq ? "还没有绑定QQ" : "还没有绑定微信");
            if (s(q.user, qq ? "openid" : "unionID").isEmpty()) return fail("微信和QQ必须绑定一个哦"); // the client's rule
            q.user.addProperty(qq ? "unionID" : "openid", "");
            return ok(pub(q.user, q, true), "解绑成功");
        });
        r.put("/reRegister", q -> {
            JsonObject u = st().first("users", "tel", q.p("tel"));
            if (u == null) return fail("该手机号还没有注册");
            if (q.p("password") == null) return fail("请输入新密码");
            u.addProperty("password", q.p("password"));
            return ok(pub(u, q, true), "密码修改成功");
        });
        r.put("/cancellation", q -> {
            if (q.user == null) return login();
            if (!s(q.user, "tel").isEmpty() && !s(q.user, "tel").equals(q.p("tel"))) return fail("手机号与当前账号不符");
            String me = q.uuid;
            st().table("users").remove(q.user);
            st().table("cunRelations").removeIf(o -> me.equals(s(o, "uuid")));
            return ok(null, "注销成功");
        });
        // logged out: one blank guest record (uuid and nickname ""), which the "me" page shows as "去登陆"
        r.put("/newMyinfo", q -> all(List.of(pub(q.user == null ? new JsonObject() : q.user, q, true))));
        r.put("/queryUserinfo", q -> {
            JsonObject u = st().user(q.p("queryUuid", q.uuid));
            if (u == null) return env(0, "用户不存在", new JsonArray(), now());
            if (q.user != null && q.user != u) {
                st().table("visits").removeIf(v -> q.uuid.equals(s(v, "from")) && s(u, "uuid").equals(s(v, "to")));
                JsonObject v = new JsonObject();
                v.addProperty("from", q.uuid);
                v.addProperty("to", s(u, "uuid"));
                st().add("visits", v);
            }
            return all(List.of(pub(u, q, q.user == u)));
        });
        r.put("/randomAvatar", q -> all(st().table("avatars")));
        r.put("/changeAvatar", q -> {
            if (q.user == null || !s(q.user, "superAdmin").equals("true")) return fail("没有权限");
            JsonObject u = st().user(q.p("queryUuid"));
            JsonObject a = st().first("avatars", "id", q.p("tdId"));
            if (u == null || a == null) return fail("用户或头像不存在");
            u.addProperty("avatar", s(a, "avatar"));
            return ok(pub(u, q, false), "更换成功");
        });
        r.put("/getSms", q -> {
            if (q.p("tel") == null) return fail("请输入手机号");
            String code = String.format("%04d", new Random().nextInt(10000));
            st().smsCodes.put(q.p("tel"), code);
            System.out.println("短信验证码 " + q.p("tel") + ": " + code);
            return ok(null, "验证码已发送");
        });
        r.put("/checkSms", q -> q.p("code", "-").equals(st().smsCodes.get(q.p("tel"))) ? ok(null) : fail("验证码错误"));

        // ---- villages ----
        r.put("/getProvinceList", q -> all(st().table("provinces")));
        r.put("/getCityList", q -> all(st().where("cities", "parentId", q.p("id"))));
        r.put("/getXianList", q -> all(st().where("xians", "parentId", q.p("id"))));
        r.put("/getXiangList", q -> all(st().where("xiangs", "parentId", q.p("id"))));
        r.put("/getCunList", q -> all(st().where("cuns", "parentId", q.p("id"))));
        r.put("/getNewByCunList", q -> all(st().table("cuns")));
        r.put("/inCun", q -> {
            if (q.user == null) return login();
            JsonObject cun = st().first("cuns", "id", q.p("cunId"));
            if (cun == null) return fail("没有这个村");
            if (!st().has("cunRelations", o -> q.uuid.equals(s(o, "uuid")) && s(o, "cunId").equals(s(cun, "id")))) {
                JsonObject rel = obj("uuid", q.uuid);
                rel.addProperty("cunId", s(cun, "id"));
                rel.addProperty("relationType", q.p("relationType", "1"));
                st().add("cunRelations", rel);
            }
            return ok(cun, "欢迎加入——" + s(cun, "name"));
        });
        r.put("/myCunList", q -> {
            if (q.user == null) return login();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rel : st().where("cunRelations", "uuid", q.uuid)) {
                JsonObject cun = st().first("cuns", "id", s(rel, "cunId"));
                if (cun != null) out.add(0, cun);
            }
            return all(out);
        });
        r.put("/myCunMinList", q -> {
            JsonObject cun = st().byMId("cuns", q.p("mId", q.p("queryCunMId")));
            if (cun == null) return page(q, List.of(), null);
            return page(q, st().where("cunRelations", "cunId", s(cun, "id")), rel -> pub(st().user(s(rel, "uuid")), q, false));
        });
        r.put("/recentPostCircle", q -> {
            Set<String> ids = new LinkedHashSet<>();
            List<JsonObject> mine = st().where("squares", "uid", q.uuid == null ? "-" : q.uuid);
            mine.sort((a, b) -> Long.compare(Store.time(b), Store.time(a)));
            for (JsonObject p : mine) ids.add(s(p, "secondCategoryMId"));
            List<JsonObject> out = new ArrayList<>();
            for (String id : ids) if (st().byMId("circles", id) != null) out.add(st().byMId("circles", id));
            return all(out);
        });
        r.put("/getCunDetailCategory", q -> all(tiles(st().table("cunCategory"), q)));

        // ---- home and content lists ----
        r.put("/lunboListWithAd", q -> all(tiles(st().where("banners", "place", q.p("queryCunId") == null ? "home" : "cun"), q)));
        r.put("/getCategory", q -> all(tiles(st().table("categories"), q)));
        r.put("/getKanxiTopList", q -> all(st().where("shows", "top", "1")));
        r.put("/getKanxiList", q -> page(q, st().table("videos"), null));
        r.put("/getKanxiListBeta", q -> page(q, st().table("videos"), null));
        r.put("/getKanxiDetail", q -> {
            JsonObject o = circleOrShow(q.p("mId"));
            return o == null ? fail("没有找到这出戏") : ok(withFollow(o, q));
        });
        r.put("/getTopList", q -> page(q, tiles(st().table("topList"), q), null));
        r.put("/zhoubianList", q -> all(tiles(st().table("zhoubianList"), q)));
        r.put("/getCategoryList", q -> page(q, tiles(st().table("circleGroups"), q), null));
        r.put("/getSecontCategoryList", q -> page(q, st().where("circles", "parentMId", q.p("mId")), Api::circleTile));
        r.put("/getJoin", q -> q.user == null ? login()
                : page(q, st().where("circles", c -> following(q, s(c, "mId"))), Api::circleTile));
        r.put("/sannongList", q -> all(tiles(st().table("sannongCategories"), q)));
        r.put("/sannongCategoryList", q -> all(tiles(st().where("sannongCategories", "group", q.p("mId")), q)));
        r.put("/sannongDetailList", q -> page(q, st().where("sannong", "categoryMId", q.p("mId")), null));
        r.put("/kanxiNewsList", q -> page(q, st().where("news", "categoryMId", q.p("mId")), null));
        r.put("/mingjueList", q -> all(st().table("performers")));
        r.put("/getXitaibanziList", q -> page(q, st().table("troupes"), null));
        r.put("/getXitaibanziKanxiList", q -> page(q, st().where("shows", "venueid", q.p("mId", q.p("venueid"))), null));
        r.put("/arts", q -> page(q, st().where("arts", "kind", "art"), null));
        r.put("/jiaoyiwu", q -> page(q, st().where("arts", "kind", "jiaoyiwu"), null));
        r.put("/artList", q -> page(q, st().where("artItems", "artId", q.p("art_id")), null));
        r.put("/jiaoyiwuList", q -> page(q, st().where("artItems", "artId", q.p("art_id")), null));
        r.put("/pieceList", q -> page(q, st().table("pieces"), null));
        r.put("/getHaokanList", q -> page(q, st().where("videos", "category", q.p("category")), null));
        r.put("/getFunCategory", q -> all(tiles(st().table("funCategory"), q)));
        r.put("/getSuperDetail", q -> {
            JsonObject a = findAny(q.p("mId"));
            if (a == null) return fail("内容不存在");
            JsonObject o = obj("title", title(a));
            o.addProperty("webUrl", st().base + "/article/" + s(a, "mId"));
            return ok(o);
        });

        // ---- circles and posts ----
        r.put("/squareList", q -> feed(q, p -> is(p, "uid", q.p("queryUuid"))
                && is(p, "cunMId", q.p("queryCunId", q.p("queryCunMId")))));
        r.put("/kanxiSquareList", q -> feed(q, p -> is(p, "secondCategoryMId", q.p("secondCategoryMId"))));
        r.put("/zhoubianSquareList", q -> feed(q, p -> is(p, "secondCategoryMId", q.p("secondCategoryMId", q.p("typeId")))));
        r.put("/tongmingSquareList", q -> feed(q, p -> is(p, "secondCategoryMId", q.p("secondCategoryMId"))));
        r.put("/collectSquareList", q -> q.user == null ? login() : feed(q, p -> st().has("collects",
                c -> q.uuid.equals(s(c, "uuid")) && s(c, "collectId").equals(s(p, "mId")))));
        r.put("/getHistorySquareList", q -> q.user == null ? login() : page(q, st().where("views", "uuid", q.uuid), v -> {
            JsonObject p = st().byMId("squares", s(v, "mId"));
            return p == null ? obj("summary", "该动态已删除") : postView(p, q);
        }));
        r.put("/squareDetail", Api::squareDetail);
        r.put("/baobaoRijiDetail", Api::squareDetail);
        r.put("/postSquare", Api::postSquare);
        r.put("/squarePostLike", q -> {
            if (q.user == null) return login();
            String mId = q.p("mId");
            st().table("likes").removeIf(l -> q.uuid.equals(s(l, "uuid")) && s(l, "mId").equals(mId));
            if (q.i("setlike", 1) == 1) {
                JsonObject l = obj("uuid", q.uuid);
                l.addProperty("mId", mId);
                st().add("likes", l);
            }
            return ok(obj("mId", mId));
        });
        r.put("/delSquare", q -> {
            JsonObject p = st().byMId("squares", q.p("mId"));
            if (q.user == null) return login();
            if (p == null) return fail("动态不存在");
            if (!q.uuid.equals(s(p, "uid"))) return fail("只能删除自己的动态");
            st().table("squares").remove(p);
            return ok(null, "删除成功");
        });
        r.put("/delSquareBySuperAdmin", q -> {
            if (q.user == null || !s(q.user, "superAdmin").equals("true")) return fail("没有权限");
            st().table("squares").removeIf(p -> s(p, "mId").equals(q.p("mId")));
            return ok(null, "删除成功");
        });
        r.put("/getDiscussQuanzi", q -> detailOf(q, q.p("mId")));
        r.put("/getGCWzhongleiDetail", q -> detailOf(q, q.p("mId")));
        r.put("/zhoubianSquareDetail", q -> categoryOf(q, q.p("typeId", q.p("secondCategoryMId"))));
        r.put("/tongmingSquareDetail", q -> categoryOf(q, q.p("secondCategoryMId")));
        r.put("/recommendPostCircle", q -> all(st().table("circles")));
        r.put("/guanzhuCategory", q -> {
            if (q.user == null) return login();
            if (!following(q, q.p("friendUuid"))) {
                JsonObject f = obj("uuid", q.uuid);
                f.addProperty("target", q.p("friendUuid"));
                st().add("categoryFollows", f);
            }
            return ok(obj("mId", q.p("friendUuid")), "关注成功");
        });
        r.put("/delGuanzhuCategory", q -> {
            if (q.user == null) return login();
            st().table("categoryFollows").removeIf(f -> q.uuid.equals(s(f, "uuid")) && s(f, "target").equals(q.p("friendUuid")));
            return ok(obj("mId", q.p("friendUuid")), "已取消关注");
        });
        r.put("/guanzhu", q -> {
            if (q.user == null) return login();
            JsonObject friend = st().user(q.p("friendUuid"));
            if (friend == null) return fail("用户不存在");
            if (!followsUser(q.uuid, q.p("friendUuid"))) {
                JsonObject f = obj("uuid", q.uuid);
                f.addProperty("friendUuid", q.p("friendUuid"));
                st().add("follows", f);
                message(q, s(friend, "uuid"), s(q.user, "nickname") + "关注了你", "", "");
            }
            return ok(null, "关注成功");
        });
        r.put("/delGuanzhu", q -> {
            if (q.user == null) return login();
            st().table("follows").removeIf(f -> q.uuid.equals(s(f, "uuid")) && s(f, "friendUuid").equals(q.p("friendUuid")));
            return ok(null, "已取消关注");
        });
        r.put("/insertReport", q -> {
            JsonObject o = obj("mId", q.p("mId"));
            o.addProperty("uuid", q.uuid);
            o.addProperty("uid", q.p("uid"));
            o.addProperty("reason", q.p("reason", q.p("type", "")));
            st().add("reports", o);
            return ok(null, "举报成功，我们会尽快处理");
        });

        // ---- albums and photos ----
        r.put("/getAlbumLists", q -> {
            if (q.user == null && q.p("queryUuid") == null && fun(q) == 302) return login();
            defaultAlbum(q);
            return page(q, st().where("albums", a -> inScope(a, q)), a -> albumView(a, q));
        });
        r.put("/getDefaultAlbum", q -> {
            if (q.user == null) return login();
            return ok(albumView(defaultAlbum(q), q));
        });
        r.put("/alubumMIdDetail", q -> {
            JsonObject a = st().byMId("albums", q.p("albumMId", q.p("mId")));
            return a == null ? fail("相册不存在") : ok(albumView(a, q));
        });
        r.put("/getPhotoListByDay", q -> {
            JsonObject res = page(q, st().where("photos", "albumMId", q.p("albumMId", q.p("mId"))), p -> photoView(p, q));
            JsonArray days = days(res.getAsJsonArray("data"));
            res.add("data", days);
            res.add("dataList", days);
            return res;
        });
        r.put("/createAlbum", q -> {
            if (q.user == null) return login();
            if (q.p("name") == null) return fail("请输入相册名称");
            JsonObject a = st().byMId("albums", q.p("albumMId"));
            boolean edit = a != null;
            if (edit && !canSave(a, q)) return fail("没有权限修改该相册");
            if (!edit) {
                a = obj("owner", q.uuid);
                a.addProperty("fun", fun(q));
                a.addProperty("cunMId", q.p("cunId", q.p("queryCunMId", "")));
                a.addProperty("isDefault", false);
                st().add("albums", a);
            }
            a.addProperty("name", q.p("name"));
            a.addProperty("summary", q.p("summary", ""));
            addPhotos(a, q);
            JsonObject o = obj("mId", s(a, "mId"));
            o.addProperty("summary", s(a, "summary"));
            return ok(o, edit ? "修改成功" : "创建成功");
        });
        r.put("/delAlbum", q -> {
            JsonObject a = st().byMId("albums", q.p("albumMId"));
            if (a == null) return fail("相册不存在");
            if (!canSave(a, q) || a.get("isDefault").getAsBoolean()) return fail("默认相册不能删除");
            st().table("albums").remove(a);
            st().table("photos").removeIf(p -> s(p, "albumMId").equals(s(a, "mId")));
            return ok(new JsonObject(), "删除成功");
        });
        r.put("/uploadPhotos", q -> {
            if (q.user == null) return login();
            JsonObject a = st().byMId("albums", q.p("albumMId"));
            if (a == null) return fail("请选择相册");
            if (q.p("sImages") == null && q.p("cover") == null) return fail("请选择照片");
            JsonArray out = new JsonArray();
            for (JsonObject p : addPhotos(a, q)) out.add(photoView(p, q));
            return ok(days(out), "上传成功");
        });
        r.put("/photoDetail", q -> {
            JsonObject p = st().byMId("photos", q.p("mId"));
            return p == null ? fail("照片不存在") : ok(photoView(p, q));
        });
        r.put("/delPhoto", q -> {
            JsonObject p = st().byMId("photos", q.p("mId"));
            if (p == null) return fail("照片不存在");
            if (!s(p, "uid").equals(q.uuid)) return fail("只能删除自己的照片");
            st().table("photos").remove(p);
            return ok(null, "删除成功");
        });
        r.put("/recentPhotos", q -> photoFeed(q, false));
        r.put("/allRecentPhotos", q -> photoFeed(q, false));
        r.put("/allTopRecentPhotos", q -> photoFeed(q, true));

        // ---- visitors and space ----
        r.put("/toMeListTotal", q -> {
            String who = q.p("queryUuid", q.uuid);
            if (who == null) return login();
            List<JsonObject> v = st().where("visits", "to", who);
            long today = v.stream().filter(x -> day(Store.time(x)).equals(day(now()))).count();
            JsonObject o = obj("visitor_total", "" + v.size());
            o.addProperty("visitor_totay_today", "" + today);
            return ok(o);
        });
        r.put("/toMeList", q -> visitors(q, "to", "from"));
        r.put("/toOtherList", q -> visitors(q, "from", "to"));
        r.put("/getSpaceCategory", q -> {
            String who = q.p("queryUuid", q.uuid);
            List<JsonObject> out = tiles(st().table("spaceCategory"), q);
            for (JsonObject t : out) t.addProperty("valueInt", count(s(t, "count"), who));
            return all(out);
        });

        // ---- music, sheets, collections, downloads ----
        r.put("/mp3List", q -> page(q, st().where("tracks", "albumId", q.p("albumId")), t -> track(t, q)));
        r.put("/folderItemList", q -> {
            boolean books = q.i("fun", 4) == 1204;
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject rel : st().where("folderItems", "folderMId", q.p("folder_mId"))) {
                JsonObject it = st().byMId(books ? "books" : "tracks", s(rel, "itemMId"));
                if (it != null) {
                    it = copy(it);
                    it.addProperty("createTime", Store.time(rel));
                    items.add(it);
                }
            }
            return page(q, items, books ? null : t -> track(t, q));
        });
        r.put("/getFolderList", q -> {
            String owner = q.p("queryUuid", q.uuid);
            if (owner == null) return login();
            int fun = q.i("fun", 4);
            return page(q, st().where("folders", f -> owner.equals(s(f, "owner")) && Store.num(f, "fun", 4) == fun), f -> {
                JsonObject o = copy(f);
                o.addProperty("title", s(f, "name"));
                o.addProperty("checked", inFolder(s(f, "mId"), q.p("mId")) ? 1 : 0);
                return o;
            });
        });
        r.put("/insertFolderRelation", q -> {
            if (q.user == null) return login();
            String item = q.p("song_mId");
            List<String> chosen = List.of(q.p("mIdListStr", "").split(","));
            for (JsonObject f : st().where("folders", "owner", q.uuid)) {
                String fm = s(f, "mId");
                boolean in = inFolder(fm, item);
                if (chosen.contains(fm) && !in) {
                    JsonObject rel = obj("folderMId", fm);
                    rel.addProperty("itemMId", item);
                    st().add("folderItems", rel);
                } else if (!chosen.contains(fm) && in) {
                    st().table("folderItems").removeIf(x -> s(x, "folderMId").equals(fm) && s(x, "itemMId").equals(item));
                }
            }
            // the client reads the reply as a list: the user's sheets that now hold the item
            JsonObject reply = all(st().where("folders", f -> q.uuid.equals(s(f, "owner")) && inFolder(s(f, "mId"), item)));
            reply.addProperty("msg", "添加成功");
            return reply;
        });
        r.put("/createFolder", q -> {
            if (q.user == null) return login();
            if (q.p("name") == null) return fail("请输入歌单名称");
            JsonObject f = st().byMId("folders", q.p("albumMId"));
            if (f == null || !q.uuid.equals(s(f, "owner"))) {
                f = st().add("folders", obj("owner", q.uuid));
                f.addProperty("fun", q.i("fun", 4));
            }
            f.addProperty("name", q.p("name"));
            f.addProperty("summary", q.p("summary", ""));
            String[] imgs = q.p("sImages", q.p("cover", "")).split(",");
            f.addProperty("coverImg", imgs[0].isEmpty() ? st().base + "/img/seed/folder.png" : img(imgs[0]));
            return ok(obj("mId", s(f, "mId")), "创建成功");
        });
        r.put("/mp3detail", q -> {
            JsonObject t = st().byMId("tracks", q.p("mId"));
            if (t == null) return fail("没有找到这首戏曲");
            JsonObject o = new JsonObject();
            o.addProperty("collected", collected(q, q.p("mId")) ? 1 : 0);
            for (String k : new String[]{"canCommit", "canGeCi", "canShare", "canDown", "canCollect"}) {
                o.addProperty(k, Store.num(t, k, 1));
                o.addProperty(k + "Msg", s(t, k + "Msg"));
            }
            return ok(o);
        });
        r.put("/newChangshiLrc", Api::lyric);
        r.put("/changshiLrc", Api::lyric);
        r.put("/downFile", q -> {
            JsonObject t = st().byMId("tracks", q.p("mId"));
            if (t == null && st().byMId("videos", q.p("mId")) != null) return downVideo(q);
            if (t == null) return fail("没有找到这首戏曲");
            JsonObject d = obj("mId", s(t, "mId"));
            d.addProperty("url", s(t, "playUrl64"));
            d.addProperty("title", s(t, "title"));
            d.addProperty("fromWhere", s(t, "fromWhere"));
            d.addProperty("fileType", "mp3");
            d.addProperty("fun", q.i("fun", 4));
            d.addProperty("detailType", q.p("detailType", "4"));
            d.addProperty("parentMId", s(t, "albumId"));
            d.addProperty("coverImg", s(t, "coverMiddle"));
            JsonObject rec = copy(d);
            rec.remove("mId");
            rec.addProperty("itemMId", s(t, "mId"));
            rec.addProperty("uuid", q.uuid);
            st().add("downloads", rec);
            return ok(d);
        });
        r.put("/uploadSize", q -> {
            for (JsonObject d : st().where("downloads", "itemMId", q.p("mId"))) d.addProperty("fileSize", q.p("fileSize", "0"));
            return ok(null);
        });
        r.put("/collectList", q -> {
            if (q.user == null) return login();
            int fun = q.i("fun", 0);
            return page(q, st().where("collects", c -> q.uuid.equals(s(c, "uuid")) && (fun == 0
                    || fun == 4 && Store.num(c, "collectType", 0) == 4
                    || fun == 1 && (Store.num(c, "collectType", 0) == 1 || Store.num(c, "collectType", 0) == 1001))), null);
        });
        r.put("/newcollect", Api::collect);
        r.put("/collectStatus", q -> ok(obj("collected", collected(q, q.p("collectId", q.p("mId"))) ? 1 : 0)));
        r.put("/myList", q -> q.user == null ? login() : page(q, st().where("squares", "uid", q.uuid), p -> {
            JsonObject o = obj("name", s(p, "summary"));
            o.addProperty("id", Store.num(p, "id", 0));
            JsonArray im = p.getAsJsonArray("sImages");
            o.addProperty("image", im != null && im.size() > 0 ? im.get(0).getAsString() : s(p, "cover"));
            o.addProperty("status", Store.num(p, "status", 0));
            o.addProperty("createTime", Store.time(p));
            return o;
        }));
        r.put("/insert", q -> {
            if (q.user == null) return login();
            JsonObject p = st().first("squares", "id", q.p("id"));
            if (p == null || !q.uuid.equals(s(p, "uid"))) return fail("作品不存在");
            if (q.i("status", 0) == 1) st().table("squares").remove(p);
            return ok(null, "删除成功");
        });

        // ---- search, books, video ----
        r.put("/searchContent/*", q -> {
            String type = q.seg.length > 2 ? q.seg[2] : "";
            String text = q.seg.length > 3 ? String.join("/", java.util.Arrays.copyOfRange(q.seg, 3, q.seg.length)) : "";
            String table = type.startsWith("xiang") ? "xiangs" : type.equals("book") ? "books" : "cuns";
            return page(q, st().where(table, o -> !text.isEmpty() && !text.equals("null")
                    && (s(o, "name").contains(text) || s(o, "title").contains(text))), null);
        });
        r.put("/book/getChapters", q -> all(st().where("chapters", "bookMId", q.p("mId"))));
        r.put("/book/getChapter", q -> {
            JsonObject c = st().byMId("chapters", q.p("chapterMId", q.p("mId")));
            if (c == null) return fail("章节不存在");
            JsonObject o = copy(c); // the reader's PreloadChapters: this chapter's pages in nowlist
            o.add("nowlist", c.has("pics") ? c.get("pics") : new JsonArray());
            return ok(o);
        });
        r.put("/itemApi", q -> {
            JsonObject b = st().byMId("books", q.p("mId"));
            if (b == null) return fail("没有找到这本书");
            JsonObject o = copy(b);
            o.addProperty("name", s(b, "title"));
            o.addProperty("cover", s(b, "coverImg"));
            o.addProperty("hdImg", s(b, "coverImg"));
            o.addProperty("summary", s(b, "content"));
            JsonArray urls = new JsonArray();
            for (JsonObject c : st().where("chapters", "bookMId", s(b, "mId"))) urls.add(s(c, "mId")); // the client sends these on as the chapter's mId
            o.add("chapters_url", urls);
            return ok(o);
        });
        r.put("/xiquDetail/*", q -> {
            JsonObject v = st().byMId("videos", q.seg.length > 1 ? q.seg[1] : null);
            return v == null ? fail("视频不存在") : ok(v);
        });
        r.put("/getWebVideoUrl", q -> {
            JsonObject v = st().byMId("videos", q.p("dataMpvid"));
            return v == null ? fail("视频不存在") : ok(v);
        });

        // ---- comments, share, messages (defined here from their callers) ----
        r.put("/commentList", q -> page(q, st().where("comments", "targetMId", q.p("mId")), c -> postView(c, q)));
        r.put("/postComment", q -> {
            if (q.user == null) return login();
            String text = q.p("summary", q.p("content"));
            if (text == null) return fail("请输入评论内容");
            JsonObject c = obj("targetMId", q.p("mId"));
            c.addProperty("uid", q.uuid);
            c.addProperty("summary", text);
            c.addProperty("detailType", q.p("detailType", ""));
            c.addProperty("parentMId", q.p("replyMId", ""));
            st().add("comments", c);
            JsonObject target = findAny(q.p("mId"));
            String owner = target == null ? "" : s(target, "uid");
            if (!owner.isEmpty() && !owner.equals(q.uuid)) {
                message(q, owner, s(q.user, "nickname") + "评论了你", text, q.p("mId"));
            }
            return ok(postView(c, q), "评论成功");
        });
        r.put("/shareInfo", q -> {
            JsonObject a = findAny(q.p("mId"));
            JsonObject o = obj("title", a == null ? "看戏" : title(a));
            o.addProperty("mId", q.p("mId", ""));
            o.addProperty("summary", a == null ? st().text("downapp") : s(a, "summary"));
            o.addProperty("shareUrl", a == null ? st().base + "/downapp" : st().base + "/article/" + s(a, "mId"));
            o.addProperty("imgUrl", a == null ? st().base + "/img/seed/logo.png" : s(a, "coverImg"));
            return ok(o);
        });
        r.put("/messageList", q -> q.user == null ? login() : page(q, st().where("messages", "uuid", q.uuid), m -> {
            JsonObject o = copy(m);
            JsonObject from = st().user(s(m, "fromUuid"));
            o.addProperty("avatar", s(from, "avatar"));
            o.addProperty("name", s(from, "nickname"));
            return o;
        }));
        r.put("/messageDetail", q -> {
            JsonObject m = st().byMId("messages", q.p("mId"));
            return m == null ? fail("消息不存在") : ok(m);
        });
    }

    // ---- account ----

    /** /userinfo: find-or-create by openid / unionID, register by tel+password, or update the caller. */
    static Object userinfo(Req q) {
        JsonObject u = q.user;
        String openid = q.p("openid"), union = q.p("unionID"), tel = q.p("tel");
        if (u == null) {
            if (openid != null || union != null) {
                u = st().first("users", openid != null ? "openid" : "unionID", openid != null ? openid : union);
                if (u == null) {
                    u = st().newUser();
                    update(u, q);
                }
                return ok(pub(u, q, true), "登录成功");
            }
            if (tel == null || q.p("password") == null) return fail("请输入手机号和密码");
            if (st().first("users", "tel", tel) != null) return fail("该手机号已注册，请直接登录");
            u = st().newUser();
            u.addProperty("tel", tel);
            u.addProperty("password", q.p("password"));
            u.addProperty("yaoqingcode", q.p("yaoqingcode", ""));
            return ok(pub(u, q, true), "注册成功");
        }
        JsonObject other;
        if (tel != null && (other = st().first("users", "tel", tel)) != null && other != u) return fail("该手机号已被其他账号绑定");
        if (openid != null && (other = st().first("users", "openid", openid)) != null && other != u) return fail("该微信已绑定其他账号");
        if (union != null && (other = st().first("users", "unionID", union)) != null && other != u) return fail("该QQ已绑定其他账号");
        if (tel != null) u.addProperty("tel", tel);
        if (openid != null || union != null) { // binding WeChat/QQ: only the binding, not that account's name and picture
            for (String k : new String[]{"openid", "unionID", "we_unionid", "we_province", "we_city"}) {
                if (q.p(k) != null) u.addProperty(k, q.p(k));
            }
        } else {
            update(u, q);
        }
        return ok(pub(u, q, true), "修改成功");
    }

    static void update(JsonObject u, Req q) {
        for (String k : new String[]{"nickname", "birthday", "openid", "unionID", "sign", "we_unionid", "we_province", "we_city"}) {
            if (q.p(k) != null) u.addProperty(k, q.p(k));
        }
        if (q.p("avatar") != null) u.addProperty("avatar", img(q.p("avatar")));
        if (q.p("sex") != null) u.addProperty("sex", q.i("sex", 0));
    }

    /** A user as the client's UserInfo: never the password; the phone only for its owner. */
    static JsonObject pub(JsonObject u, Req q, boolean self) {
        JsonObject o = new JsonObject();
        if (u == null) return o;
        for (String k : new String[]{"uuid", "nickname", "avatar", "birthday", "openid", "unionID", "sign", "created_at"}) {
            o.addProperty(k, s(u, k));
        }
        o.addProperty("sex", Store.num(u, "sex", 0));
        o.addProperty("tel", self ? s(u, "tel") : "");
        o.addProperty("createTime", Store.time(u));
        o.addProperty("canUpdate", st().obj("update").get("canUpdate").getAsBoolean());
        o.addProperty("hasGuanzhu", q.uuid != null && followsUser(q.uuid, s(u, "uuid")));
        return o;
    }

    static boolean followsUser(String me, String friend) {
        return st().has("follows", f -> me.equals(s(f, "uuid")) && s(f, "friendUuid").equals(friend));
    }

    static Object visitors(Req q, String mine, String theirs) {
        String who = q.p("queryUuid", q.uuid);
        if (who == null) return login();
        return page(q, st().where("visits", mine, who), v -> {
            JsonObject o = pub(st().user(s(v, theirs)), q, false);
            o.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Store.time(v))));
            o.addProperty("createTime", Store.time(v));
            return o;
        });
    }

    static int count(String what, String who) {
        if (who == null) return 0;
        switch (what) {
            case "posts": return st().where("squares", "uid", who).size();
            case "albums": return st().where("albums", a -> who.equals(s(a, "owner")) && Store.num(a, "fun", 302) == 302).size();
            case "visits": return st().where("visits", "to", who).size();
            case "follows": return st().where("follows", "uuid", who).size();
            default: return 0;
        }
    }

    // ---- posts ----

    static Object feed(Req q, Predicate<JsonObject> filter) {
        return page(q, st().where("squares", filter.and(p -> Store.num(p, "status", 0) != 2)), p -> postView(p, q)); // drafts stay in "my works"
    }

    static boolean is(JsonObject o, String field, String value) {
        return value == null || value.equals(s(o, field));
    }

    /** A post or comment as SquareBean: the author's current name and avatar, counts and the caller's like. */
    static JsonObject postView(JsonObject p, Req q) {
        JsonObject o = copy(p);
        JsonObject u = st().user(s(p, "uid"));
        o.addProperty("nickname", u == null ? "已注销用户" : s(u, "nickname"));
        o.addProperty("avatar", u == null ? st().base + "/img/seed/avatar0.png" : s(u, "avatar"));
        String mId = s(p, "mId");
        o.addProperty("likes_total", st().where("likes", "mId", mId).size());
        o.addProperty("islike", q.uuid != null && st().has("likes", l -> q.uuid.equals(s(l, "uuid")) && mId.equals(s(l, "mId"))) ? 1 : 0);
        o.addProperty("discuss_total", st().where("comments", "targetMId", mId).size());
        return o;
    }

    static Object squareDetail(Req q) {
        JsonObject p = q.p("mId") != null ? st().byMId("squares", q.p("mId")) : st().first("squares", "id", q.p("id"));
        if (p == null) return env(0, "动态不存在或已删除", new JsonArray(), now());
        if (q.uuid != null) {
            st().table("views").removeIf(v -> q.uuid.equals(s(v, "uuid")) && s(v, "mId").equals(s(p, "mId")));
            JsonObject v = obj("uuid", q.uuid);
            v.addProperty("mId", s(p, "mId"));
            st().add("views", v);
        }
        return all(List.of(postView(p, q)));
    }

    static Object postSquare(Req q) {
        if (q.user == null) return login();
        String summary = q.p("summary", "");
        JsonArray images = new JsonArray();
        for (JsonElement k : Store.strings(q.p("sImages"))) images.add(img(k.getAsString()));
        JsonObject article = findAny(q.p("articleMId"));
        if (summary.isEmpty() && images.size() == 0 && q.p("videoUrl") == null && article == null) return fail("请输入内容");
        JsonObject p = obj("uid", q.uuid);
        p.addProperty("summary", summary);
        p.add("sImages", images);
        p.add("photos", new JsonArray());
        p.addProperty("stype", q.p("videoUrl") != null ? 1 : images.size() > 0 ? 3 : 0);
        if (q.p("videoUrl") != null) {
            p.addProperty("videoUrl", img(q.p("videoUrl")));
            p.addProperty("cover", img(q.p("cover", "")));
        }
        if (article != null) {
            p.addProperty("stype", 5);
            p.addProperty("articleMId", s(article, "mId"));
            p.addProperty("article_title", title(article));
            p.addProperty("article_coverImg", s(article, "coverImg"));
            p.addProperty("article_des", s(article, "summary"));
        }
        JsonObject c = st().byMId("circles", q.p("secondCategoryMId"));
        if (c == null) c = st().byMId("shows", q.p("secondCategoryMId"));
        p.addProperty("secondCategoryMId", c == null ? "" : s(c, "mId"));
        p.addProperty("secondCategoryName", c == null ? "" : s(c, "name"));
        p.addProperty("secondCategoryCoverImg", c == null ? "" : s(c, "coverImg"));
        JsonObject cun = st().byMId("cuns", q.p("fromCunMId", q.p("cunMId")));
        if (cun == null) cun = st().first("cuns", "id", q.p("fromCunMId"));
        p.addProperty("cunMId", cun == null ? "" : s(cun, "mId"));
        p.addProperty("cunMsg", cun == null ? "" : s(cun, "name"));
        p.addProperty("status", 0);
        st().add("squares", p);
        return ok(postView(p, q), "发布成功");
    }

    static Object detailOf(Req q, String mId) {
        JsonObject o = circleOrShow(mId);
        return o == null ? fail("圈子不存在") : ok(withFollow(o, q));
    }

    static Object categoryOf(Req q, String mId) {
        JsonObject c = circleOrShow(mId);
        if (c == null) return fail("圈子不存在");
        JsonObject o = obj("mId", s(c, "mId"));
        o.addProperty("name", s(c, "name"));
        o.addProperty("imgUrl", s(c, "coverImg"));
        o.addProperty("discription", s(c, "summary"));
        o.addProperty("hasGuanzhu", following(q, s(c, "mId")) ? 1 : 0);
        return ok(o);
    }

    static JsonObject circleOrShow(String mId) {
        JsonObject o = st().byMId("circles", mId);
        return o != null ? o : st().byMId("shows", mId);
    }

    static JsonObject withFollow(JsonObject o, Req q) {
        JsonObject c = copy(o);
        c.addProperty("hasGuanzhu", following(q, s(o, "mId")) ? 1 : 0);
        return c;
    }

    static boolean following(Req q, String target) {
        return q.uuid != null && st().has("categoryFollows", f -> q.uuid.equals(s(f, "uuid")) && s(f, "target").equals(target));
    }

    /** A circle as a tile that opens its feed (ForFrameActivity 2005). */
    static JsonObject circleTile(JsonObject c) {
        JsonObject o = copy(c);
        o.addProperty("title", s(c, "name"));
        o.addProperty("contentType", "other");
        JsonObject bundle = obj("Frame_Key_int", "2005");
        bundle.addProperty("mId", s(c, "mId"));
        bundle.addProperty("title", s(c, "name"));
        bundle.addProperty("showFrameTitle", "true");
        JsonObject data = obj("activity", "com.obrania.kanxi.ForFrameActivity");
        data.add("bundle", bundle);
        JsonObject env = new JsonObject();
        env.addProperty("typeCode", 1);
        env.add("data", data);
        o.addProperty("bundleExtra", KanxiServer.GSON.toJson(env));
        return o;
    }

    /** Seed tiles with "{cun}" and "{uuid}" in their extras filled from the request. */
    static List<JsonObject> tiles(List<JsonObject> rows, Req q) {
        List<JsonObject> out = new ArrayList<>();
        String cun = q.p("queryCunId", q.p("queryCunMId", ""));
        String uuid = q.p("queryUuid", q.uuid == null ? "" : q.uuid);
        for (JsonObject t : rows) {
            JsonObject o = copy(t);
            if (o.has("bundleExtra")) o.addProperty("bundleExtra", s(o, "bundleExtra").replace("{cun}", cun).replace("{uuid}", uuid));
            out.add(o);
        }
        return out;
    }

    // ---- albums ----

    static int fun(Req q) { return q.i("fun", 302) == 301 ? 301 : 302; }

    static boolean inScope(JsonObject a, Req q) {
        if (Store.num(a, "fun", 302) != fun(q)) return false;
        if (fun(q) == 301) return s(a, "cunMId").equals(q.p("cunMId", q.p("queryCunMId", q.p("cunId", ""))));
        return s(a, "owner").equals(q.p("queryUuid", q.uuid == null ? "" : q.uuid));
    }

    static JsonObject defaultAlbum(Req q) {
        for (JsonObject a : st().where("albums", a -> inScope(a, q))) if (a.get("isDefault").getAsBoolean()) return a;
        JsonObject a = obj("name", "默认相册");
        a.addProperty("summary", "");
        a.addProperty("fun", fun(q));
        a.addProperty("owner", fun(q) == 301 ? "" : q.p("queryUuid", q.uuid));
        a.addProperty("cunMId", fun(q) == 301 ? q.p("cunMId", q.p("queryCunMId", q.p("cunId", ""))) : "");
        a.addProperty("isDefault", true);
        return st().add("albums", a);
    }

    /** The owner may change a personal album; a member of the village a village album. */
    static boolean canSave(JsonObject a, Req q) {
        if (q.uuid == null) return false;
        if (Store.num(a, "fun", 302) == 302) return q.uuid.equals(s(a, "owner"));
        JsonObject cun = st().byMId("cuns", s(a, "cunMId"));
        return cun != null && st().has("cunRelations", r -> q.uuid.equals(s(r, "uuid")) && s(r, "cunId").equals(s(cun, "id")));
    }

    static JsonObject albumView(JsonObject a, Req q) {
        JsonObject o = obj("mId", s(a, "mId"));
        o.addProperty("name", s(a, "name"));
        o.addProperty("summary", s(a, "summary"));
        List<JsonObject> ph = st().where("photos", "albumMId", s(a, "mId"));
        o.addProperty("coverImg", ph.isEmpty() ? st().base + "/img/seed/album.png" : s(ph.get(ph.size() - 1), "imgUrl"));
        o.addProperty("canSave", canSave(a, q));
        o.addProperty("canDel", canSave(a, q) && !a.get("isDefault").getAsBoolean());
        o.addProperty("createTime", Store.time(a));
        return o;
    }

    /** Photos (newest first) grouped by day as the client's RecentPhoto {title, photoList}. */
    static JsonArray days(JsonArray photos) {
        JsonArray days = new JsonArray();
        JsonObject day = null;
        for (JsonElement e : photos) {
            JsonObject p = e.getAsJsonObject();
            if (day == null || !s(day, "title").equals(s(p, "createDay"))) {
                day = obj("title", s(p, "createDay"));
                day.add("photoList", new JsonArray());
                days.add(day);
            }
            day.getAsJsonArray("photoList").add(p);
        }
        return days;
    }

    /** Stores the request's sImages as photos of the album and posts them as an album share (stype 4). */
    static List<JsonObject> addPhotos(JsonObject a, Req q) {
        List<JsonObject> added = new ArrayList<>();
        JsonArray views = new JsonArray();
        for (JsonElement k : Store.strings(q.p("sImages", q.p("cover")))) {
            JsonObject p = obj("imgUrl", img(k.getAsString()));
            if (q.p("videoUrl") != null) p.addProperty("videoUrl", img(q.p("videoUrl")));
            p.addProperty("albumMId", s(a, "mId"));
            p.addProperty("uid", q.uuid);
            p.addProperty("summary", q.p("summary", ""));
            p.addProperty("cunMId", s(a, "cunMId"));
            added.add(st().add("photos", p));
            views.add(photoView(p, q));
        }
        if (!added.isEmpty()) {
            JsonObject post = obj("uid", q.uuid);
            post.addProperty("summary", q.p("summary", ""));
            post.addProperty("stype", 4);
            post.add("sImages", new JsonArray());
            post.add("photos", views);
            post.addProperty("albumMsg", s(a, "name"));
            post.addProperty("albumMId", s(a, "mId"));
            post.addProperty("albumFun", Store.num(a, "fun", 302));
            post.addProperty("albumCunId", s(a, "cunMId"));
            post.addProperty("cunMId", s(a, "cunMId"));
            post.addProperty("status", 0);
            st().add("squares", post);
        }
        return added;
    }

    static JsonObject photoView(JsonObject p, Req q) {
        JsonObject o = copy(p);
        long t = Store.time(p);
        o.addProperty("photoId", Store.num(p, "id", 0));
        o.addProperty("myImgUrl", s(p, "imgUrl"));
        o.addProperty("CreateTime", t);
        o.addProperty("createDay", day(t));
        o.addProperty("created_at", day(t));
        o.addProperty("canDel", q.uuid != null && q.uuid.equals(s(p, "uid")));
        o.addProperty("canCollect", true);
        return o;
    }

    static Object photoFeed(Req q, boolean top) {
        int fun = q.i("fun", 302);
        return feed(q, p -> Store.num(p, "stype", 0) == 4 && Store.num(p, "albumFun", 302) == fun
                && (fun != 301 || s(p, "albumCunId").equals(q.p("cunId", "")))
                && (fun != 302 || is(p, "uid", q.p("queryUuid")))
                && is(p, "uid", q.p("listByuuid"))
                && (!top || st().has("likes", l -> s(l, "mId").equals(s(p, "mId")))));
    }

    // ---- music and collections ----

    static JsonObject track(JsonObject t, Req q) {
        JsonObject o = copy(t);
        o.remove("lrc");
        o.addProperty("createdAt", "" + Store.time(t));
        if (!o.has("fun")) o.addProperty("fun", 4);
        if (!o.has("detailType")) o.addProperty("detailType", "4");
        return o;
    }

    static Object lyric(Req q) {
        JsonObject t = st().byMId("tracks", q.p("mId"));
        return t == null ? env(0, "", null, now()) : env(1, s(t, "lrc"), track(t, q), now());
    }

    static boolean inFolder(String folder, String item) {
        return item != null && st().has("folderItems", x -> s(x, "folderMId").equals(folder) && s(x, "itemMId").equals(item));
    }

    static boolean collected(Req q, String id) {
        return q.uuid != null && id != null && st().has("collects", c -> q.uuid.equals(s(c, "uuid")) && id.equals(s(c, "collectId")));
    }

    /** /newcollect: status 2 removes (by likeId or collectId), otherwise adds the item once. */
    static Object collect(Req q) {
        if (q.user == null) return login();
        String id = q.p("collectId");
        if (q.i("status", 1) == 2) {
            st().table("collects").removeIf(c -> q.uuid.equals(s(c, "uuid"))
                    && (s(c, "id").equals(q.p("likeId")) || s(c, "collectId").equals(id)));
            return ok(null, "取消收藏成功");
        }
        if (id == null) return fail("收藏内容不存在");
        if (collected(q, id)) return ok(null, "已经收藏过了");
        JsonObject item = findAny(id);
        JsonObject c = obj("uuid", q.uuid);
        c.addProperty("collectId", id);
        c.addProperty("collectType", q.i("collectType", 4));
        c.addProperty("title", q.p("title", item == null ? "" : title(item)));
        c.addProperty("summary", q.p("summary", item == null ? "" : s(item, "summary")));
        c.addProperty("coverImg", img(q.p("coverImg", item == null ? "" : s(item, item.has("coverMiddle") ? "coverMiddle" : "coverImg"))));
        c.addProperty("playUrl", q.p("playUrl", item == null ? "" : s(item, item.has("playUrl64") ? "playUrl64" : "videoUrl")));
        c.addProperty("parentMId", q.p("parentMId", item == null ? "" : s(item, "parentMId")));
        c.addProperty("vIndex", q.i("vIndex", 0));
        c.addProperty("detailType", q.p("detailType", ""));
        c.addProperty("status", 1);
        st().add("collects", c);
        c.addProperty("name", s(c, "title"));
        c.addProperty("image", s(c, "coverImg"));
        return ok(null, "收藏成功");
    }

    // ---- pages and lookups ----

    static final String[] CONTENT = {"news", "sannong", "performers", "shows", "squares", "tracks", "videos", "books", "photos", "circles"};

    static JsonObject findAny(String mId) {
        for (String t : CONTENT) {
            JsonObject o = st().byMId(t, mId);
            if (o != null) return o;
        }
        return null;
    }

    static String title(JsonObject o) {
        String t = s(o, "title");
        return t.isEmpty() ? (s(o, "name").isEmpty() ? s(o, "summary") : s(o, "name")) : t;
    }

    /** /article/{mId} and /article/mingjue/{mId}: an article's page from the store. */
    /** /downFile for a video: its file, with fun 1 (the client's kind for videos, listed by the video downloads). */
    static Object downVideo(Req q) {
        JsonObject v = st().byMId("videos", q.p("mId"));
        JsonObject d = obj("mId", s(v, "mId"));
        d.addProperty("url", s(v, "videoUrl"));
        d.addProperty("title", s(v, "title"));
        d.addProperty("fromWhere", s(v, "from"));
        d.addProperty("fileType", "mp4");
        d.addProperty("fun", 1);
        d.addProperty("detailType", s(v, "detailType"));
        d.addProperty("parentMId", s(v, "parentMId"));
        d.addProperty("coverImg", s(v, "coverImg"));
        JsonObject rec = copy(d);
        rec.remove("mId");
        rec.addProperty("itemMId", s(v, "mId"));
        rec.addProperty("uuid", q.uuid);
        st().add("downloads", rec);
        return ok(d);
    }

    static Object article(Req q) {
        JsonObject a = findAny(q.seg[q.seg.length - 1]);
        if (a == null) return new KanxiServer.Raw(404, "text/html; charset=utf-8", "<h3>文章不存在</h3>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String img = s(a, "coverImg").isEmpty() ? "" : "<p><img style=\"width:100%\" src=\"" + s(a, "coverImg") + "\"></p>";
        return KanxiServer.html(title(a), img + (a.has("content") ? s(a, "content") : "<p>" + s(a, "summary") + "</p>"));
    }

    static Object stat(Req q, String kind) {
        JsonObject o = obj("kind", kind);
        o.addProperty("uuid", q.uuid);
        o.addProperty("channel", q.p("channel", ""));
        o.addProperty("duration", q.p("duration", "0"));
        st().add("stats", o);
        return ok(null);
    }

    static void message(Req q, String to, String title, String summary, String targetMId) {
        JsonObject m = obj("uuid", to);
        m.addProperty("fromUuid", q.uuid);
        m.addProperty("title", title);
        m.addProperty("summary", summary);
        m.addProperty("targetMId", targetMId);
        st().add("messages", m);
    }

    static String img(String key) {
        if (key == null || key.isEmpty() || key.startsWith("http")) return key == null ? "" : key;
        return st().base + "/img/" + (key.startsWith("/") ? key.substring(1) : key);
    }

    static JsonObject obj(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    static JsonObject obj(String k, Number v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    static JsonObject login() { return fail("请先登录"); }

    static long now() { return System.currentTimeMillis(); }

    static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)); }
}
